/*
 * Supplies size and removeAt for a ring-buffer deque by reading and writing ArrayDeque's head,
 * elementData and elementCount directly. A logical index maps to slot positiveMod(head + index).
 * To close the gap, removeAt shifts the shorter side by one slot and clears the slot that side
 * leaves empty.
 */
package collections

import kotlin.jvm.internal.markers.KMutableList
import java.util.AbstractList
import java.util.NoSuchElementException

/**
 * size and removeAt cast this to ArrayDeque, so a subclass that is not an ArrayDeque fails with ClassCastException.
 */
abstract class AbstractMutableList<E>  : AbstractList<E>(), KMutableList {

    // Storage lives in the deque subclass: head, elementData and elementCount
    final override val size:Int
            get() = (this as ArrayDeque<*>).elementCount

    /**
     * Example: capacity 8, head 6, count 5. removeAt(1) gives slot 7, and since 1 < 2 the front is
     * shifted. Slot 6 moves to 7, slot 6 is nulled and head becomes 7.
     */
    @Suppress("UNCHECKED_CAST")
    final override fun removeAt(index:Int): E {
        val deque = this as ArrayDeque<*>
        val count = deque.elementCount
        if(index < 0 || index >= count)
            throw IndexOutOfBoundsException("index: $index, size: $count")
        val result: Any?
        if(index == deque.lastIndex)
            result = deque.removeLast()
        else if(index == 0){
            if(deque.isEmpty())
                throw NoSuchElementException("ArrayDeque is empty.")
            val elements = deque.elementData
            val head = deque.head
            result = elements[head]
            elements[head] = null
            deque.head = deque.incremented(head)
            deque.elementCount -= 1
        }
        else{
            val actualIndex = deque.positiveMod(deque.head + index)
            val elements = deque.elementData
            result = elements[actualIndex]
            // Indices in the front half move the elements before them one slot right.
            if(index < (deque.elementCount shr 1)){
                val head = deque.head
                if(actualIndex >= head)
                    elements.copyInto(elements, head + 1, head, actualIndex)
                else{
                    elements.copyInto(elements, 1, 0, actualIndex)
                    val data = deque.elementData
                    data[0] = data[data.size - 1]
                    val currentHead = deque.head
                    data.copyInto(data, currentHead + 1, currentHead, data.size - 1)
                }
                val data = deque.elementData
                val oldHead = deque.head
                data[oldHead] = null
                deque.head = deque.incremented(oldHead)
            }
            else{
                val head = deque.head
                // This is the physical slot of the last element, where the back-half shift ends.
                val actualLastIndex = deque.positiveMod(deque.lastIndex + head)

                if(actualIndex <= actualLastIndex){
                    val data = deque.elementData
                    data.copyInto(data, actualIndex, actualIndex + 1, actualLastIndex + 1)
                }
                else{
                    // The tail wraps, so the shift left runs to the array end, slot 0 moves to the
                    // last slot, and the wrapped part shifts left.
                    val data = deque.elementData
                    data.copyInto(data, actualIndex, actualIndex + 1, data.size)
                    val wrapped = deque.elementData
                    wrapped[wrapped.size - 1] = wrapped[0]
                    wrapped.copyInto(wrapped, 0, 1, actualLastIndex + 1)
                }
                deque.elementData[actualLastIndex] = null
            }
            deque.elementCount -= 1
        }
        return result as E
    }

}
