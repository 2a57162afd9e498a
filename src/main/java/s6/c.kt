package s6

/**
 * The circular-array deque a_2 is written against: a is the head slot, b the backing array,
 * c_3 the element count.
 */
class c<E> : a_2<E>() {
    @JvmField var a: Int = 0
    @JvmField var b: Array<Any?> = arrayOfNulls(10)
    @JvmField var c_3: Int = 0

    /** The slot after i, wrapping to 0. */
    fun e(i: Int): Int = if (i == b.size - 1) 0 else i + 1

    /** A slot index past the end wrapped back into the array. */
    fun h(i: Int): Int = if (i >= b.size) i - b.size else i

    @Suppress("UNCHECKED_CAST")
    override fun get(index: Int): E {
        if (index < 0 || index >= c_3) throw IndexOutOfBoundsException("index: $index, size: $c_3")
        return b[h(a + index)] as E
    }

    override fun add(element: E): Boolean {
        if (c_3 == b.size) {
            val grown = arrayOfNulls<Any?>(b.size * 2)
            for (i in 0 until c_3) grown[i] = b[h(a + i)]
            b = grown
            a = 0
        }
        b[h(a + c_3)] = element
        c_3 += 1
        return true
    }

    @Suppress("UNCHECKED_CAST")
    fun removeLast(): E {
        if (isEmpty()) throw NoSuchElementException("ArrayDeque is empty.")
        val last = h(a + c_3 - 1)
        val result = b[last]
        b[last] = null
        c_3 -= 1
        return result as E
    }
}
