/*
 * Base for script intrinsics that checks the native id and holds a forceCpu flag.
 * createAllocationHandle copies an allocation's element and type through the rsnInc native calls
 * and wraps the existing allocation in a new typed handle. Each native call runs while holding the
 * RenderScript object's lock, after rs.e().
 */
package renderscript;

import android.util.SparseArray;

import androidx.renderscript.RenderScript;

/**
 * Base class of ScriptIntrinsics.
 */
public abstract class ScriptIntrinsicBase extends BaseObject {

    public boolean forceCpu;

    public ScriptIntrinsicBase(long id, RenderScript rs) {
        super(id, rs);
        new SparseArray<>();
        new SparseArray<>();
        new SparseArray<>();

        forceCpu = false;

        // An id of 0 means the native script was not created. The check runs after super(), so the
        // exception is thrown for an already-built base object.
        if (id == 0) {
            throw new ScriptRuntimeException("Loading of ScriptIntrinsic failed.");
        }
    }

    /**
     * Returns 0 for a null allocation without making any native call; otherwise it returns the new
     * typed handle.
     */
    public final long createAllocationHandle(androidx.renderscript.a_2 alloc) {
        long allocationHandle;

        if (alloc != null) {
            TypeInfo allocTi = alloc.d;
            androidx.renderscript.b_2 elem = allocTi.element;
            RenderScript rs = mRS;

            long elemId = elem.e.b;
            int dataType = androidx.fragment.app.b_2.a(elem.f);
            boolean normalized = elem.g;
            int vectorSize = elem.h;
            long elementHandle;
            synchronized (rs) {
                rs.e();
                elementHandle = rs.rsnIncElementCreate(rs.h, elemId, dataType, normalized, vectorSize);
            }

            long typeHandle;
            synchronized (rs) {
                rs.e();
                // Only dimX, dimY and mipmap are passed; the Z size is fixed at 0, so
                // TypeInfo.dimZ is ignored.
                typeHandle = rs.rsnIncTypeCreate(rs.h, elementHandle,
                        allocTi.dimX, allocTi.dimY, 0, allocTi.mipmap, false, 0);
            }

            // Example: with dimX 100 and an element d of 4, the stride passed on is 400.
            int stride = allocTi.dimX * allocTi.element.d;

            long allocHandle = alloc.a(rs);
            synchronized (rs) {
                rs.e();
                allocationHandle = rs.rsnIncAllocationCreateTyped(rs.f, rs.h,
                        allocHandle, typeHandle, stride);
            }
        } else {
            allocationHandle = 0;
        }

        return allocationHandle;
    }

}
