/*
 * Holds an allocation's element, X, Y and Z sizes and mipmap flag on top of a native BaseObject
 * id.
 */
package renderscript;

import androidx.renderscript.RenderScript;

public final class TypeInfo extends BaseObject {
    public androidx.renderscript.b_2 element;
    public int dimX;
    public int dimY;
    public boolean mipmap;
    public int dimZ;

    public TypeInfo(long id, RenderScript rs) {
        super(id, rs);
    }

}
