/*
 * Stores one solver row's nonzero coefficients as a singly linked list laid out in three parallel
 * arrays and kept in ascending variable id order. Each slot holds an id, a coefficient and the
 * index of the next slot. head is the first slot, and tail together with full decide where a new
 * slot comes from: the next unused slot, a freed slot, a scan for id -1, or doubled arrays. put
 * sets a coefficient, add accumulates one and drops it near zero, remove unlinks it, and
 * updateFromRow substitutes another row's entries. Adding or removing an entry updates the
 * variable's refCount and client-row registration.
 */
package app.solver;

import java.util.Arrays;

public final class ArrayLinkedVariables implements ArrayRow.RowVariables {
    public final ArrayRow owner;
    /**
     * Maps stored ids back to SolverVariable objects for clear, getVariable and toString.
     */
    public final SolverCache pool;
    /**
     * Number of linked entries; every traversal also stops after this many links.
     */
    public int size = 0;
    /**
     * Length of all three arrays; doubled when no free slot remains.
     */
    public int capacity = 8;
    /**
     * An id of -1 marks a slot freed by remove.
     */
    public int[] variableIds = new int[capacity];
    /**
     * -1 ends the list.
     */
    public int[] nextIndices = new int[capacity];
    public float[] values = new float[capacity];
    /**
     * -1 means the list is empty.
     */
    public int head = -1;
    /**
     * Highest slot handed out so far; once full is set, it may point at a freed slot to reuse.
     */
    public int tail = -1;
    /**
     * Set once tail reaches the array end; after that, new slots come from a freed tail or a scan.
     */
    public boolean full = false;

    public ArrayLinkedVariables(ArrayRow mArrayRow, SolverCache mCache) {
        this.owner = mArrayRow;
        this.pool = mCache;
    }

    @Override
    public final int getCount() {
        return size;
    }

    @Override
    public final float get(SolverVariable v) {
        if (this.head != -1) {
            for (int i = head, j = 0; i != -1 && j < this.size; j++) {
                if (this.variableIds[i] == v.id) {
                    return this.values[i];
                }
                i = this.nextIndices[i];
            }
        }
        return 0;
    }

    @Override
    public final float valueAt(int i) {
        if (head != -1) {
            for (int index = this.head, j = 0; index != -1 && j < this.size; j++) {
                if (j == i) {
                    return this.values[index];
                }
                index = this.nextIndices[index];

            }
        }
        return 0;
    }

    @Override
    public final void put(SolverVariable v, float value) {
        // Zero is removed rather than stored, so the list never holds zero coefficients.
        if (value == 0) {
            this.remove(v, true);
            return;
        }
        // An empty list starts again at slot 0.
        if (this.head == -1) {
            this.head = 0;
            this.values[this.head] = value;
            this.variableIds[this.head] = v.id;
            this.nextIndices[this.head] = -1;
            v.refCount++;
            v.addClientRow(this.owner);
            this.size++;
            if (!this.full) {
                this.tail++;
                if (this.tail >= this.variableIds.length) {
                    this.full = true;
                    this.tail = this.variableIds.length - 1;
                }
            }
            return;
        }

        int index = -1;
        // An existing id only has its value replaced, with no change to links or refCount.
        // Otherwise index ends as the last slot with a smaller id, which is the insertion point.
        // Example: for ids 2, 5, 9, inserting 7 leaves index at the slot of 5.
        for (int current = this.head, j = 0; current != -1 && j < this.size; j++) {
            int idv = variableIds[current];
            if (idv == v.id) {
                values[current] = value;
                return;
            }
            if (idv < v.id) {
                index=current;
            }
            current = nextIndices[current];
        }

        // While not full, the slot after tail is used. Once full, tail is reused if remove left it
        // at -1; otherwise a scan looks for -1 when size is below the length.
        int nextIndex = tail + 1;
        if (full) {
            if (variableIds[tail] != -1) {
                nextIndex = variableIds.length; // mark for find one.
            } else {
                nextIndex = tail;
            }
        }
        if (nextIndex >= variableIds.length) {
            if (this.size < variableIds.length) {
                for (int i = 0; i < variableIds.length; i++) {
                    if (this.variableIds[i] == -1) {
                        nextIndex = i;
                        break;
                    }
                }
            }
        }
        if (nextIndex >= variableIds.length) {
            // Example: with capacity 8 and no free slot, the new slot is 8, capacity becomes 16
            // and tail 7, and tail++ below moves tail to 8.
            nextIndex = variableIds.length; // no free slot left: grow the arrays
            capacity *= 2;
            full = false;
            tail=nextIndex-1;
            this.values=Arrays.copyOf(values,capacity);
            this.variableIds=Arrays.copyOf(variableIds,capacity);
            this.nextIndices=Arrays.copyOf(nextIndices,capacity);

        }
        variableIds[nextIndex] = v.id;
        values[nextIndex] = value;
        // Links the slot after its predecessor, or makes it the new head when v has the smallest
        // id.
        if (index != -1) {
            nextIndices[nextIndex] = nextIndices[index];
            nextIndices[index]=nextIndex;
        }
else{
            nextIndices[nextIndex]=head;
            this.head=nextIndex;
        }

        // refCount and the client row change only for new entries, not for replaced values.
        v.refCount++;
        v.addClientRow(owner);
        this.size++;
        if (!full) {
            tail++;
        }
        // Also full when every slot is in use, even if tail is below the end.
        if (size >= variableIds.length) {
            full = true;
        }
        if (tail >= variableIds.length) {
            full = true;
            tail = variableIds.length - 1;
        }
    }

    @Override
    public final void add(SolverVariable v, float value, boolean removeFromDefinition) {
        // Amounts within ±0.001 are ignored. A stored sum that lands in that band is unlinked; for
        // example, 0.5 plus -0.4995 gives 0.0005, which becomes 0 and is removed.
        if (value > -0.001f && value < 0.001f) {
            return;
        }
        if (this.head == -1) {
            this.head = 0;
            this.values[this.head] = value;
            this.variableIds[this.head] = v.id;
            this.nextIndices[this.head] = -1;
            v.refCount++;
            v.addClientRow(this.owner);
            this.size++;
            if (!this.full) {
                this.tail++;
                if (this.tail >= this.variableIds.length) {
                    this.full = true;
                    tail = variableIds.length - 1;
                }
            }
            return;
        }
        int index = -1;
        for (int current = head, j = 0; current != -1 && j < this.size; j++) {
            int idv = variableIds[current];
            if (idv == v.id) {
                values[current] += value;
                if (values[current] > -0.001f && values[current] < 0.001f) {
                     values[current] = 0;
                }
                if(values[current] ==0){
                    if(current==head){
                        head=nextIndices[current];

                    }
                    else{
                        nextIndices[index]=nextIndices[current];
                    }
                    // removeFromDefinition only controls the client-row link; refCount and size
                    // always drop.
                    if (removeFromDefinition) {
                        v.removeClientRow(owner);
                    }
                    if(full){
                        tail=current; // recycle the freed slot
                    }
                    v.refCount--;
                    size--;
                }
                return;
            }
            if (idv < v.id) {
                index = current;
            }
            current = nextIndices[current];
        }

        int nextIndex = tail + 1;
        if (full) {
            if (variableIds[tail] != -1) {
                nextIndex = variableIds.length; // mark for find one.
            } else {
                nextIndex = tail;
            }
        }
        if (nextIndex >= variableIds.length) {
            if (this.size < variableIds.length) {
                for (int i = 0; i < variableIds.length; i++) {
                    if (this.variableIds[i] == -1) {
                        nextIndex = i;
                        break;
                    }
                }
            }
        }
        if (nextIndex >= variableIds.length) {
            nextIndex = variableIds.length; // no free slot left: grow the arrays
            capacity *= 2;
            full = false;
            tail=nextIndex-1;
            this.values=Arrays.copyOf(values,capacity);
            this.variableIds=Arrays.copyOf(variableIds,capacity);
            this.nextIndices=Arrays.copyOf(nextIndices,capacity);

        }
        variableIds[nextIndex] = v.id;
        values[nextIndex] = value;
        if (index != -1) {
            nextIndices[nextIndex] = nextIndices[index];
            nextIndices[index]=nextIndex;
        }
        else{
            nextIndices[nextIndex]=head;
            this.head=nextIndex;
        }

        v.refCount++;
        v.addClientRow(owner);
        this.size++;
        if (!full) {
            tail++;
        }
        if (tail >= variableIds.length) {
            full = true;
            tail = variableIds.length - 1;
        }
    }

    @Override
    public final boolean contains(SolverVariable v) {
        if (head == -1) return false;
        for (int i=head,j=0;i!=-1 && j<size;j++){
            if (variableIds[i] == v.id) {
                return true;
            }
            i=nextIndices[i];
        }
        return false;
    }

    @Override
    public final void clear() {
        if (this.head != -1) {
            for (int i = head, j = 0; i != -1 && j < this.size; j++) {
                SolverVariable v = pool.solverVariables[this.variableIds[i]];
                if (v != null) {
                    v.removeClientRow(this.owner);
                }
                i = nextIndices[i];
            }
        }
        head = -1;
        tail = -1;
        full = false;
        size = 0;
    }

    @Override
    public final SolverVariable getVariable(int index) {
        if (head != -1) {
            for (int current = this.head, j = 0; current != -1 && j < this.size; j++) {
                if (j == index) {
                    return pool.solverVariables[this.variableIds[current]];
                }
                current = nextIndices[current];
            }
        }
        return null;
    }

    @Override
    public final float remove(SolverVariable v, boolean removeFromDefinition) {
        if (head == -1) {
            return 0;
        }
        int r,index = -1;
        for (int current = head, j = 0; current != -1 && j < this.size; j++) {
            int idv = variableIds[current];
            if (idv == v.id) {
                r = current;
                if(current==head){
                    head=nextIndices[current];
                }
                else{
                    nextIndices[index]=nextIndices[current];
                }
                if (removeFromDefinition) {
                    v.removeClientRow(owner);
                }
                v.refCount--;
                this.size--;
                // Clearing only the id keeps the coefficient for the return and lets the slot scan
                // find this slot.
                variableIds[current] = -1;
                if(full){
                    tail=current; // recycle the freed slot
                }
                return values[r];
            }
            index = current;
            current = nextIndices[current];
        }
        return 0;
    }

    @Override
    public final void invert() {
        for (int current = head, j = 0; current != -1 && j < this.size; j++) {
            values[current] *= -1;
            current = nextIndices[current];
        }
    }

    @Override
    public final void divideByAmount(float amount) {
        for (int current = head, j = 0; current != -1 && j < this.size; j++) {
            values[current] /= amount;
            current = nextIndices[current];
        }
    }

    @Override
    public final float updateFromRow(ArrayRow transferred, boolean removeFromDefinition) {
        float amount=this.get(transferred.variable);
        this.remove(transferred.variable,removeFromDefinition);
        RowVariables variables=transferred.variables;
        int count=variables.getCount();
        for(int j=0;j<count;j++){
            SolverVariable v=variables.getVariable(j);
            this.add(v ,amount * variables.get(v),removeFromDefinition);
        }
        return amount;
    }

    @Override
    public final String toString() {
        String result = "";
        int index=head;
        for (int j = 0; index != -1 && j < this.size; j++) {
            result += " -> ";

            result += values[index] + " : ";

            result += pool.solverVariables[variableIds[index]];
            index=nextIndices[index];
        }
        return result;
    }
}
