package s6

import kotlin.jvm.internal.markers.KMutableList
import java.util.AbstractList
import java.util.NoSuchElementException

/**
 * size and removeAt cast this to c, so a subclass that is not a c fails with ClassCastException.
 */
abstract class a_2<E>  : AbstractList<E>(), KMutableList {

    // Storage lives in the deque subclass: a is the head slot, b the backing array, c_3 the element count
    final override val size:Int
            get() = (this as c<*>).c_3

    @Suppress("UNCHECKED_CAST")
    final override fun removeAt(index:Int): E {
        val deque = this as c<*>
        val count = deque.c_3
        if(index < 0 || index >= count)
            throw IndexOutOfBoundsException("index: $index, size: $count")
        val result: Any?
        if(index == deque.lastIndex)
            result = deque.removeLast()
        else if(index == 0){
            if(deque.isEmpty())
                throw NoSuchElementException("ArrayDeque is empty.")
            val elements = deque.b
            val head = deque.a
            result = elements[head]
            // The slot is set to null so the array no longer holds the removed element.
            elements[head] = null
            deque.a = deque.e(head)
            deque.c_3 -= 1
        }
        else{
            val actualIndex = deque.h(deque.a + index)
            val elements = deque.b
            result = elements[actualIndex]
            // For the front half, the elements before the index move one slot back and the head
            // slot is freed. Otherwise the elements after it move one slot forward and the last
            // slot is freed. Example: with count 10 and index 3, three elements move instead of
            // six.
            if(index < (deque.c_3 shr 1)){
                val head = deque.a
                if(actualIndex >= head)
                    elements.copyInto(elements, head + 1, head, actualIndex)
                else{
                    elements.copyInto(elements, 1, 0, actualIndex)
                    val data = deque.b
                    data[0] = data[data.size - 1]
                    val currentHead = deque.a
                    data.copyInto(data, currentHead + 1, currentHead, data.size - 1)
                }
                val data = deque.b
                val oldHead = deque.a
                data[oldHead] = null
                deque.a = deque.e(oldHead)
            }
            else{
                val head = deque.a
                val actualLastIndex = deque.h(deque.lastIndex + head)

                if(actualIndex <= actualLastIndex){
                    val data = deque.b
                    data.copyInto(data, actualIndex, actualIndex + 1, actualLastIndex + 1)
                }
                else{
                    val data = deque.b
                    data.copyInto(data, actualIndex, actualIndex + 1, data.size)
                    val wrapped = deque.b
                    wrapped[wrapped.size - 1] = wrapped[0]
                    wrapped.copyInto(wrapped, 0, 1, actualLastIndex + 1)
                }
                // The old last slot now duplicates its neighbour and is cleared.
                deque.b[actualLastIndex] = null
            }
            deque.c_3 -= 1
        }
        return result as E
    }

}
