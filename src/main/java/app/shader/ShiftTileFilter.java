/*
 * Shader filter that shows only the central region of the input, the middle third of x and the
 * middle half of y. That region is repeated three times across and twice down, each copy at full
 * scale.
 */
package app.shader;

public class ShiftTileFilter extends ShaderFilter{
    public ShiftTileFilter() {
        // The outer thirds on x move by 1/3 toward the middle, so 0.1 becomes about 0.433 and 0.9
        // about 0.567. On y, the lower half gains 0.25 and the upper half loses 0.25. Every lookup
        // therefore lands within 1/3..2/3 on x and 0.25..0.75 on y.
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
                        "         if(uv.x <= 1.0 / 3.0){\n" +
                        "                 uv.x = uv.x + 1.0/3.0;\n" +
                        "             }else if(uv.x >= 2.0/3.0){\n" +
                        "                 uv.x = uv.x - 1.0/3.0;\n" +
                        "             }\n" +
                        "             if(uv.y <= 0.5){\n" +
                        "                 uv.y = uv.y + 0.25;\n" +
                        "             }else {\n" +
                        "                 uv.y = uv.y - 0.25;\n" +
                        "             }\n" +
                        "         gl_FragColor = texture2D(inputTexture, uv);\n" +
                        "}"
        );
    }
}
