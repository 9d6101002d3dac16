/*
 * Shader filter that breaks the input into a cell-shaped pattern. At four cell scales, each
 * fragment samples the texture displaced toward its nearest Voronoi feature point, and the four
 * samples are averaged. The output replaces the input colour instead of adding to it, with alpha
 * 1.
 */
package app.shader;

/**
 * hash2 gives each integer cell a pseudo-random point offset in 0..1 from fract(sin(dot))
 * products. voronoi searches the 3 by 3 block around the cell containing x and returns the vector
 * from x to the nearest of those points, in cell units.
 */
public class VoronoiBlurFilter extends ShaderFilter{
    /**
     * p divides the pixel position by width on both axes, so cells are square, while uv is the
     * usual 0..1 coordinate. steps is 30, 60, 120 and 240, meaning that many cells across the
     * width. The returned vector is divided by steps to get back to p units. Its y is then
     * multiplied by width / height to convert to uv units, for example 0.5625 on a 1080 by 1920
     * canvas. Summing the four samples and multiplying by 0.25 averages them.
     */
    public VoronoiBlurFilter() {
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
                        "vec2 hash2( vec2 p )\n" +
                        "{\n" +
                        "    // procedural white noise\n" +
                        "   return fract(sin(vec2(dot(p,vec2(127.1,311.7)),dot(p,vec2(269.5,183.3))))*43758.5453);\n" +
                        "}\n" +
                        "vec2 voronoi( in vec2 x )\n" +
                        "{\n" +
                        "    vec2 n = floor(x);\n" +
                        "    vec2 f = fract(x);\n" +
                        "    //----------------------------------\n" +
                        "    // regular voronoi\n" +
                        "    //----------------------------------\n" +
                        "   vec2 mg, mr;\n" +
                        "    float md = 8.0;\n" +
                        "    for( int j=-1; j<=1; j++ )\n" +
                        "    for( int i=-1; i<=1; i++ )\n" +
                        "    {\n" +
                        "        vec2 g = vec2(float(i),float(j));\n" +
                        "      vec2 o = hash2( n + g );\n" +
                        "        vec2 r = g + o - f;\n" +
                        "        float d = dot(r,r);\n" +
                        "        if( d<md )\n" +
                        "        {\n" +
                        "            md = d;\n" +
                        "            mr = r;\n" +
                        "            mg = g;\n" +
                        "        }\n" +
                        "    }\n" +
                        "    return mr;\n" +
                        "}\n" +
                        "vec3 VoronoiColor(float steps, vec2 p, vec2 uv)\n" +
                        "{\n" +
                        "    vec2 c = voronoi( steps*p );\n" +
                        "    vec2 uv1 = uv;\n" +
                        "    uv1.x += c.x/steps;\n" +
                        "    uv1.y += c.y/steps *  resolution.x/resolution.y;\n" +
                        "    return texture2D(inputTexture, vec2(uv1.x, uv1.y)).xyz;\n" +
                        "}\n" +
                        "void mainImage( out vec4 fragColor, in vec2 fragCoord )\n" +
                        "{\n" +
                        "    vec2 p = fragCoord.xy/resolution.xx;\n" +
                        "    vec2 uv = fragCoord.xy / resolution.xy;\n" +
                        "\n" +
                        "    vec3 color = vec3(0.0,0.0,0.0);\n" +
                        "    for (float i=0.0; i<4.0; i+=1.0)\n" +
                        "    {\n" +
                        "        float steps = 30.0*pow(2.0,i);\n" +
                        "        color += VoronoiColor(steps, p, uv);\n" +
                        "    }\n" +
                        "   fragColor = vec4(color*0.25,1.0);\n" +
                        "}\n" +
                        "void main() {\n" +
                        "   mainImage(gl_FragColor, textureCoordinate * resolution.xy);\n" +
                        "}"
        );
    }
}
