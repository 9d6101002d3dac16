/*
 * Shader filter built from a context and two raw resource ids handed to ShaderFilter.
 */
package app.shader;

import android.content.Context;

public class ResourceShaderFilter extends ShaderFilter {
    public ResourceShaderFilter(Context context) {
        super(context, R.raw.vert_resource_fragment, R.raw.frag_resource_fragment);
    }
}
