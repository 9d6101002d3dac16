/*
 * Shader filter that adds drifting snow over the input image. mainImage stacks 33 layers of a dot
 * grid, each shifted by a hashed offset and zoomed between 1.0 and 0.5. It adds a faint blue-white
 * wash that brightens with y, then adds the result to the sampled input colour.
 */
package app.shader;

/**
 * snow splits space into 10 cells per unit and scrolls them by 0.5 * t on y. It moves each cell's
 * dot off centre by up to 0.4 per axis using the sine of a cell hash plus t, so the dots wobble
 * over time. ball compares the distance from the cell centre (0.5, 0.5) with a 0.05 radius through
 * smoothstep. N11 and N21 are fract(sin) hashes of one value and of a cell id.
 */
public class SnowfallFilter extends ShaderFilter{
    /**
     * uv x is scaled by width / height so the cells stay square, and t is time * 0.3. Layer i uses
     * zoom mix(1, 0.5, i), so i = 0.5 gives 0.75, and each layer adds 0.3 of its dot value. The
     * wash is 0.1 * (0.85, 0.9, 1.0) times mix(0.5, 2, uv.y), so blue is 0.05 at y 0 and 0.2 at y
     * 1.
     */
    public SnowfallFilter() {
        super(
                "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "void main() {\n"
                        + "gl_Position = aPosition;\n"
                        + "textureCoordinate = aTextureCoord.xy;\n"
                        + "}\n",
                "precision highp float;\n" +
                        "uniform sampler2D inputTexture; //纹理图片\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform vec3 resolution; //画布分辨率\n" +
                        "uniform float time; //时间全局变量，动态改变\n" +
                        "uniform sampler2D  uTexture1;\n" +
                        "#define PI 3.14159265359\n" +
                        "\n" +
                        "float ball(vec2 p) {\n" +
                        "    float size = .05;\n" +
                        "    float d = distance(vec2(.5), p);\n" +
                        "\treturn smoothstep(size,size - .05, d);\n" +
                        "}\n" +
                        "float N11(float n) {\n" +
                        "\treturn fract(sin(n * 871.213) * 3134.422);\n" +
                        "}\n" +
                        "float N21(vec2 uv) {\n" +
                        "\treturn N11(N11(uv.x) + uv.y);\n" +
                        "}\n" +
                        "float snow(vec2 uv, float t) {\n" +
                        "    vec2 org_uv = vec2(uv.x, uv.y);\n" +
                        "    float z = 10.;\n" +
                        "    uv.y += t * .5;\n" +
                        "    vec2 gv = fract(uv*z);\n" +
                        "    vec2 id = floor(uv*z);\n" +
                        "\tgv.x += (sin(N21(id) * 128. + t) * .4);\n" +
                        "    gv.y += (sin(N11(N21(id)) * 128. + t) * .4);\n" +
                        "    // float size = graph(org_uv);\n" +
                        "    float dots = ball(gv);\n" +
                        "    return dots;\n" +
                        "}\n" +
                        "void mainImage( out vec4 fragColor, in vec2 fragCoord )\n" +
                        "{\n" +
                        "    // Normalized pixel coordinates (from 0 to 1)\n" +
                        "    vec2 uv = fragCoord/resolution.xy;\n" +
                        "\tuv.x *= resolution.x / resolution.y;\n" +
                        "    float t = time * .3;\n" +
                        "    vec2 gh_uv = uv;\n" +
                        "    vec4 texColor = texture2D(inputTexture, textureCoordinate);\n" +
                        "    vec3 color = texColor.rgb;\n" +
                        "    // Time varying pixel color\n" +
                        "    vec3 col = vec3(0.);\n" +
                        "    float m = 0.;\n" +
                        "    for(float i =0.; i <= 1.; i += 1. / 32.) {\n" +
                        "        float z = mix(1., .5 , i);\n" +
                        "        vec2 offset = vec2(N11(i), N11(N11(i)));\n" +
                        "    \tm += snow((uv + offset) * z, t) * .3;\n" +
                        "    }\n" +
                        "    col = vec3(m);\n" +
                        "    col += vec3(.85, .90, 1.) *.1 * mix(.5, 2., uv.y);\n" +
                        "    // Output to screen\n" +
                        "    vec4 finalColor = vec4(col,1.0);\n" +
                        "    fragColor=(vec4(color,1.0 ) + finalColor);\n" +
                        "}\n" +
                        "void main() {\n" +
                        "\tmainImage(gl_FragColor, textureCoordinate * resolution.xy);\n" +
                        "}"
        );
    }
}
