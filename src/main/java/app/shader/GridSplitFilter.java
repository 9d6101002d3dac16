/*
 * Shader filter that repeats the whole input texture in a 3 by 3 grid. The vertex stage passes
 * positions and texture coordinates through unchanged, and the fragment stage remaps each third of
 * the coordinate range back to 0..1 before sampling.
 */
package app.shader;

public class GridSplitFilter extends ShaderFilter{
    public GridSplitFilter() {
        // Each axis is handled on its own: a coordinate is reduced by the start of its third and
        // multiplied by 3. So x 0.5 gives (0.5 - 1/3) * 3 = 0.5, and x 0.9 gives about 0.7. The
        // exact values 1/3 and 2/3 fall into the lower third and map to 1.0.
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
                        "         if (uv.x <= 1.0/3.0) {\n" +
                        "                 uv.x = uv.x * 3.0;\n" +
                        "             } else if(uv.x > 1.0/3.0 && uv.x <= 2.0/3.0) {\n" +
                        "                 uv.x = (uv.x - 1.0/3.0) * 3.0;\n" +
                        "             }else{\n" +
                        "                 uv.x = (uv.x - 2.0/3.0) * 3.0;\n" +
                        "             }\n" +
                        "             if (uv.y <= 1.0/3.0) {\n" +
                        "                 uv.y = uv.y * 3.0;\n" +
                        "             } else if(uv.y > 1.0/3.0 && uv.y <= 2.0/3.0) {\n" +
                        "                 uv.y = (uv.y - 1.0/3.0) * 3.0;\n" +
                        "             }else{\n" +
                        "                 uv.y = (uv.y - 2.0/3.0) * 3.0;\n" +
                        "             }\n" +
                        "         gl_FragColor = texture2D(inputTexture, uv);\n" +
                        "}"
        );
    }
}
