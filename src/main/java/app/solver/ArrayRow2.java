/*
 * A solver row that keeps its variables in a growable array, which is reordered with RowComparator
 * when an added id is smaller than the last one. Each variable's coefficients sit in that
 * variable's own nine-slot values array rather than in the row, and slot 8 is read first as the
 * highest strength. addVariable and removeVariable keep the array and each variable's inRow flag
 * in step, updateRow substitutes another row's pivot into this one, and pickPivot chooses the
 * variable to pivot on. The cursor is shared scratch that updateRow, pickPivot and toString each
 * overwrite before use.
 */
package app.solver;

import java.util.Arrays;

public final class ArrayRow2 extends ArrayRow {

    /**
     * Only the first size slots are live. Both arrays start at 128 and double when full, and
     * sortedVariables serves only as the buffer for sorting.
     */
    public SolverVariable[] variables = new SolverVariable[128];
    public SolverVariable[] sortedVariables = new SolverVariable[128];
    public int size = 0;
    public Cursor cursor = new Cursor();
    
    public final class Cursor {
        public SolverVariable variable;

        public Cursor() {
        }

        @Override
        public final String toString() {
            String str = "[ ";
            if (variable != null) {
                for (int i = 0; i < 9; i++) {
                    str = str + variable.values[i] + " ";
                }
            }
            return str + "] " + variable;
        }
    }

    public ArrayRow2(SolverCache cache) {
        super(cache);
    }

    @Override
    public final boolean isEmpty() {
        boolean empty = size == 0;
        return empty;
    }

    /**
     * Sorting runs only when the new variable's id is below that of the previous last entry: with
     * ids 3 and 7 present, adding 5 triggers it and adding 9 does not. The variable is also
     * registered as a client of this row.
     */
    public final void addVariable(SolverVariable variable) {
        if (size + 1 > variables.length) {
            variables = Arrays.copyOf(variables, variables.length * 2);
            sortedVariables = Arrays.copyOf(variables, variables.length * 2);
        }
        variables[size] = variable;
        size++;
        if (size > 1 && variables[size - 2].id > variable.id) {
            int i;
            for (i = 0; i < size; i++) {
                sortedVariables[i] = variables[i];
            }
            Arrays.sort(sortedVariables, 0, size, new RowComparator());
            for (i = 0; i < size; i++) {
                variables[i] = sortedVariables[i];
            }
        }
        variable.inRow = true;
        variable.addClientRow(this);
    }
    
    /**
     * Shifts later entries left so their order is kept; an absent variable leaves the row
     * unchanged. The row is not removed from the variable's client rows here.
     */
    public final void removeVariable(SolverVariable variable) {
        for (int i = 0; i < size; i++) {
            if (variables[i] == variable) {
                while (i < size - 1) {
                    variables[i] =  variables[i + 1];
                    i++;
                }
                size--;
                variable.inRow = false;
                return;
            }
        }
    }

    /**
     * For each variable and factor in the other row, the pivot's values scaled by the factor are
     * added to a variable already flagged inRow. For a variable that is not flagged, they are
     * copied over its values and the variable is then added. Slots whose magnitude falls under
     * 0.0001 are forced to 0. With pivot slot 8 at 2, factor -0.5 and an existing slot 8 of 1, the
     * sum 1 + 2 × -0.5 is 0, and a variable whose nine slots all end at 0 is removed. The constant
     * gains row.constant times each factor, and the pivot itself is removed last.
     */
    @Override
    public final void updateRow(LinearSystem system, ArrayRow row, boolean removeFromRow) {
        SolverVariable variable = row.pivot;
        if (variable != null) {
            RowVariables rowVars = row.rowVars;
            int count = rowVars.getCount();
            for (int i = 0; i < count; i++) {
                SolverVariable var = rowVars.getVariable(i);
                float value = rowVars.getValue(i);
                cursor.variable = var;
                boolean addToRow = true;
                if (var.inRow) {
                    boolean empty = true;
                    for (int j = 0; j < 9; j++) {

                        float f = cursor.variable.values[j] + variable.values[j] * value;
                        if (Math.abs(f) < 0.0001f) {
                            f = 0.0f;
                        } else {
                            empty = false;
                        }
                        cursor.variable.values[j] = f;
                    }
                    if (empty) {
                        removeVariable(cursor.variable);
                    }
                    addToRow = false;
                } else {
                    for (int k = 0; k < 9; k++) {
                        if (variable.values[k] != 0.0f) {
                            float f2 = variable.values[k] * value;
                            if (Math.abs(f2) < 0.0001f) {
                                f2 = 0.0f;
                            }
                            cursor.variable.values[k] = f2;
                        } else {
                            cursor.variable.values[k] = 0.0f;
                        }
                    }
                }
                if (addToRow) {
                    addVariable(var);
                }
                constant += row.constant * value;
            }
            removeVariable(variable);
        }
    }


    /**
     * Skips variables whose id is flagged in inGoal, and returns null if none qualifies. Example:
     * A with slot 8 at -1 becomes the pick, B with slot 8 at -3 then replaces it, and C with slot
     * 8 at 0 does not.
     */
    @Override
    public final SolverVariable pickPivot(boolean[] inGoal) {
        int varIndex = -1;

        for (int i = 0; i < size; i++) {
            SolverVariable solverVariable = variables[i];
            if (!inGoal[solverVariable.id]) {
                cursor.variable = solverVariable;
                boolean possiblePivot = false;
                if (varIndex == -1) {
                    // the highest non-zero strength decides: only a negative one qualifies
                    for (int currentStrengthsIndex = 8; currentStrengthsIndex >= 0; currentStrengthsIndex--) {
                        if (cursor.variable.values[currentStrengthsIndex] > 0.0f) {
                            break;
                        }
                        if (cursor.variable.values[currentStrengthsIndex] < 0.0f) {
                            possiblePivot = true;
                            break;
                        }
                    }
                }
                else {
                    // the highest differing strength decides: smaller than the current pick qualifies
                    SolverVariable solverVariable2 = variables[varIndex];
                    for (int currentStrengthsIndex = 8; currentStrengthsIndex >= 0; currentStrengthsIndex--) {
                        float f = solverVariable2.values[currentStrengthsIndex];
                        float f2 = cursor.variable.values[currentStrengthsIndex];
                        if (f2 != f) {
                            if (f2 < f) {
                                possiblePivot = true;
                            }
                            break;
                        }
                    }
                }
                if (possiblePivot) {
                    varIndex = i;
                }
            }
        }
        return varIndex == -1 ? null : variables[varIndex];
    }

    /**
     * Prints the constant, then each variable's nine values and id through the cursor.
     */
    @Override
    public final String toString() {
        String str = "";
        str = str + " goal -> (" + constant + ") : ";
        for (int i = 0; i < size; i++) {
            SolverVariable variable = variables[i];
            cursor.variable = variable;
            str = str + cursor + " ";
        }
        return str;
    }
}
