/*
 * Shader filter that turns the input into flat 16 pixel tiles with a darkened grid line. Each
 * fragment finds its tile from its pixel position and averages a 3 by 3 set of texture samples
 * spread over that tile. It then squares the colour on the tile's edge pixels.
 */
package app.shader;

public class MosaicFilter extends ShaderFilter{
    /**
     * After the shift by 1 modulo 16, pixels whose in-tile index is 15 or 0 on either axis count
     * as border. There the colour is multiplied by itself, so 0.5 becomes 0.25.
     */
    public MosaicFilter() {
        // Tile size is 1 + floor(0.5 * 31) = 16, kept even by adding mod(16, 2) = 0. Samples sit
        // at the centres of a 3 by 3 split of the tile, so tile 2 on x samples pixel (2 + 0.5/3) *
        // 16 ≈ 34.7. They are divided by resolution to get texture coordinates and clamped to
        // 0.005..0.995, so edge tiles never read past the texture.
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
                        "vec2 tile_num = vec2(40.0, 20.0);\n" +
                        "void mainImage( out vec4 fragColor, in vec2 fragCoord )\n" +
                        "{\n" +
                        "   const float minTileSize = 1.0;\n" +
                        "   const float maxTileSize = 32.0;\n" +
                        "   const float textureSamplesCount = 3.0;\n" +
                        "   const float textureEdgeOffset = 0.005;\n" +
                        "   const float borderSize = 1.0;\n" +
                        "   const float size = 0.5;\n" +
                        "   float tileSize = minTileSize + floor(size * (maxTileSize - minTileSize));\n" +
                        "   tileSize += mod(tileSize, 2.0);\n" +
                        "   vec2 tileNumber = floor(fragCoord / tileSize);\n" +
                        "   vec4 accumulator = vec4(0.0);\n" +
                        "   for (float y = 0.0; y < textureSamplesCount; ++y)\n" +
                        "   {\n" +
                        "      for (float x = 0.0; x < textureSamplesCount; ++x)\n" +
                        "      {\n" +
                        "         vec2 textureCoordinates = (tileNumber + vec2((x + 0.5)/textureSamplesCount, (y + 0.5)/textureSamplesCount)) * tileSize / resolution.xy;\n" +
                        "         textureCoordinates = clamp(textureCoordinates, 0.0 + textureEdgeOffset, 1.0 - textureEdgeOffset);\n" +
                        "         accumulator += texture2D(inputTexture, textureCoordinates);\n" +
                        "      }\n" +
                        "   }\n" +
                        "   fragColor = accumulator / vec4(textureSamplesCount * textureSamplesCount);\n" +
                        "   vec2 pixelNumber = floor(fragCoord - (tileNumber * tileSize));\n" +
                        "   pixelNumber = mod(pixelNumber + borderSize, tileSize);\n" +
                        "    float pixelBorder = step(min(pixelNumber.x, pixelNumber.y), borderSize) * step(borderSize * 2.0 + 1.0, tileSize);\n" +
                        "   //float pixelBorder = step(pixelNumber.x, borderSize) * step(pixelNumber.y, borderSize) * step(borderSize * 2.0 + 1.0, tileSize);\n" +
                        "   fragColor *= pow(fragColor, vec4(pixelBorder));\n" +
                        "}\n" +
                        "void main() {\n" +
                        "    mainImage(gl_FragColor, textureCoordinate.xy*resolution.xy);\n" +
                        "}"
        );
    }
}
