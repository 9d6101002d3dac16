/*
 * Shader filter that shows the input texture four times in a 2 by 2 grid, each copy upright and
 * half size on both axes.
 */
package app.shader;

public class MirrorTileFilter extends ShaderFilter{
    public MirrorTileFilter() {
        // Each half of an axis maps to 0..1 by doubling, so x 0.75 becomes 0.5. fract then wraps
        // the exact value 1.0, produced by 0.5 or 1.0, to 0.0.
        super(
                "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "void main() {\n"
                        +"gl_Position = aPosition;\n"
                        +"textureCoordinate = aTextureCoord.xy;\n"
                        +"}\n"
                ,
                "#extension GL_OES_EGL_image_external : require\n" +
                        "precision highp float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputTexture;\n" +
                        "void main() {\n" +
                        "vec2 uv = textureCoordinate;\n" +
                        "if (uv.x <= 0.5) { uv.x = uv.x * 2.0; }\n" +
                        "else { uv.x = (uv.x - 0.5) * 2.0; }\n" +
                        "if (uv.y <= 0.5) { uv.y = uv.y * 2.0; }\n" +
                        "else { uv.y = (uv.y - 0.5) * 2.0; }\n" +
                        "gl_FragColor = texture2D(inputTexture, fract(uv));\n" +
                        "}"
        );
    }
}
