/*
 * A growable ring buffer in which element i sits at slot positiveMod(head + i), with elementCount
 * slots in use. add appends at the tail and doubles the array when it is full. The fields are JVM
 * fields because the base class edits them directly.
 */
package collections

/** The circular-array deque AbstractMutableList is written against. */
class ArrayDeque<E> : AbstractMutableList<E>() {
    @JvmField var head: Int = 0
    @JvmField var elementData: Array<Any?> = arrayOfNulls(10)
    @JvmField var elementCount: Int = 0

    /** The slot after i, wrapping to 0. */
    fun incremented(i: Int): Int = if (i == elementData.size - 1) 0 else i + 1

    /** A slot index past the end wrapped back into the array. */
    fun positiveMod(i: Int): Int = if (i >= elementData.size) i - elementData.size else i

    @Suppress("UNCHECKED_CAST")
    override fun get(index: Int): E {
        if (index < 0 || index >= elementCount) throw IndexOutOfBoundsException("index: $index, size: $elementCount")
        // Example: with 10 slots and head 8, index 3 maps to 11, which wraps to slot 1. One
        // subtraction suffices because head + index stays below twice the size.
        return elementData[positiveMod(head + index)] as E
    }

    override fun add(element: E): Boolean {
        if (elementCount == elementData.size) {
            // Growth copies the elements in logical order and resets head to 0, so 10 slots with
            // head 7 become 20 slots holding the elements at 0 to 9.
            val grown = arrayOfNulls<Any?>(elementData.size * 2)
            for (i in 0 until elementCount) grown[i] = elementData[positiveMod(head + i)]
            elementData = grown
            head = 0
        }
        elementData[positiveMod(head + elementCount)] = element
        elementCount += 1
        return true
    }

    @Suppress("UNCHECKED_CAST")
    fun removeLast(): E {
        if (isEmpty()) throw NoSuchElementException("ArrayDeque is empty.")
        val last = positiveMod(head + elementCount - 1)
        val result = elementData[last]
        elementData[last] = null
        elementCount -= 1
        return result as E
    }
}
