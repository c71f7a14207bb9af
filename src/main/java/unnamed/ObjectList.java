package unnamed;

public final class ObjectList {

	private Object[] elements;
	private int size;

	private int growth;

    private ObjectList(int initialCapacity,int capacityIncrement) {

        // Both capacity arguments are ignored here: growth is always 0, so add doubles the array
        // when full.
        elements = new Object[initialCapacity];
        this.growth = 0;
    }

    private ObjectList(int initialCapacity) {
        this(10, 0);
    }

    public ObjectList() {
        this(10);
    }
	
	

	/** Removes the element at the specified position in this list. */
	public final Object removeAt(int index) {
		// No bounds check against size: an index at or past size but below the array length reads
		// a stale null slot and corrupts size.
		Object obj = elements[index];
		// Number of elements after index that shift left by one; 0 when removing the last element.
		int numMoved = size - index - 1; // -- number of elements to shift
		if (numMoved > 0) {
			System.arraycopy(elements, index + 1, elements, index, numMoved);
		}

		// -- Set the vacated location as null
		elements[--size] = null;

		return obj;
	}

	/** Inserts the specified element to the back of this list. */
	  public final void add(Object o) {
	        int capacity = size + 1;
	        // -- Need to grow elements
	        if (capacity > elements.length) {
	            int oldcapacity = elements.length; 
	            Object[] oldData = elements;
	            // With growth 0 capacity doubles; e.g. length 10 becomes 20.
	            int newcapacity = (growth > 0) ? (oldcapacity + growth)
	                                           : (oldcapacity << 1);
	            if (newcapacity < capacity) {
	                newcapacity = capacity;
	            }
	            elements = new Object[newcapacity];
	            // Only size elements are copied; slots beyond them are null anyway.
	            System.arraycopy(oldData, 0, elements, 0, size);
	           
	        }
	        elements[size++] = o;
	    }

	/** Returns the number of elements in this list. */
	public final int size() {
		return size;
	}

	/** Returns the element at the specified index. */
	public final Object get(int index) {
		return elements[index];
    }

}
