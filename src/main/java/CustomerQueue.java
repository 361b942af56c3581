/**
 * Fixed-capacity array queue. add silently drops customers once count reaches capacity.
 */
public final class CustomerQueue
{
	public Customer[] items;//오브젝트 담을 배열
	
	private int count;//아이템 개수
	private int capacity;// 최대길이 변수
	
	public CustomerQueue(int i)
	{
		capacity = i;
		items = new Customer[capacity];
	}
	
	public final void add(Customer customer)//아이템 추가 메소드
    {
    	if (count != capacity)
    		items[count++] = customer;
    }
	public final void removeFirst()//첫번째 아이템 제거 메소드
    {
    	// Shifts every customer one slot forward and resets each moved one to state 0, then clears
    	// the last slot.
    	for (int index = 0; index < (capacity - 1); index++) {
    		items[index] = items[index+1];
    		if (items[index] != null)
    			items[index].setState(0);
    	}
    	items[(capacity - 1)] = null;
    	count--;
    }     
	public final int getCount()//아이템 개수 반환메소드
	{
		return count;
	}
	public final Customer get(int i)
	{
		if(i < count){
	            return items[i];
		}
		else{
	            throw new IndexOutOfBoundsException();
		}
	}
}
