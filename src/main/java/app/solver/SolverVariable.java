/*
 * Holds one solver unknown: its id, its nine per-strength coefficients in values, and the rows
 * that have registered it as a client. ArrayRow2.addVariable registers rows through addClientRow.
 * setConstant and updateAllRows visit every registered row and then empty the list. reset returns
 * the fields to their defaults so the object can be reused.
 */
package app.solver;

import java.util.Arrays;

public final class SolverVariable implements Comparable {


    public int   id = -1;
    public int   rowIndex = -1;

    public int   type = 0;
    public int   kind;
    public float constantValue;
    public boolean isConstant = false;
    public float [] values = new float[9];
    public float[] strengths = new float[9];
    /**
     * Grows by doubling from 16, and only the first rowCount entries are live.
     */
    public ArrayRow[] rows = new ArrayRow[16];
    public int      rowCount = 0;
    public boolean  inRow;
    public int      refCount = 0;


    public final String toString() {
        return "" + id;
    }

    public SolverVariable(int kind) {
        this.kind = kind;
    }

    /**
     * Repeats are detected by reference, so each row is listed at most once.
     */
    public final void addClientRow(ArrayRow row) {


        for (int i = 0; i < rowCount; i++) {
            ArrayRow currentRow = rows[i];
            if (currentRow == row) {
                return;
            }
        }

        if (rowCount >= rows.length) {
            rows = Arrays.copyOf(rows, rows.length * 2);
        }
        rows[rowCount] =  row;
        rowCount += 1;


    }

    public final void removeClientRow(ArrayRow row) {
        int numRows = rowCount;
        for (int i = 0; i < numRows; i++) {

            if (rows[i] == row) {
                for (int j = i; j < numRows - 1; j++) {
                    rows[j] =  rows[j + 1];
                }
                rowCount -= 1;
                return;
            }
        }
    }

    /**
     * Nulls the used row slots so no stale references remain, and zeroes values.
     */
    public final void reset() {
        kind = 5;
        type = 0;
        id = -1;
        rowIndex = -1;
        constantValue = 0.0f;
        isConstant = false;

        int numRows = rowCount;
        for (int i = 0; i < numRows; i++) {
            rows[i] = null;
        }
        rowCount = 0;
        refCount = 0;
        inRow = false;
        Arrays.fill(values, 0.0f);
    }

    /**
     * Orders by id difference: id 3 against id 7 gives -4.
     */
    public final int compareTo(Object obj) {
        return id - ((SolverVariable) obj).id;
    }
    
    /**
     * The row count is read once, so the loop covers the rows registered on entry. The list is
     * then emptied, and rowIndex is reset to -1.
     */
    public final void setConstant(LinearSystem system, float v) {
        
        constantValue = v;
        isConstant = true;
        int numRows = rowCount;
        rowIndex = -1;
        for (int i = 0; i < numRows; i++) {
            rows[i].removeFromRow(system, this, false);

        }
        rowCount = 0;
    }

    /**
     * Each registered row substitutes srcRow through updateRow before the list is emptied.
     */
    public final void updateAllRows(LinearSystem system, ArrayRow srcRow) {
        int numRows = rowCount;
        for (int i = 0; i < numRows; i++) {
            rows[i].updateRow(system, srcRow, false);
        }
        rowCount = 0;
    }
}
