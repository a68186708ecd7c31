package ru.quavinia.android.vo;

/**
 * Контейер, хранящий значение счетчика
 * 
 */
public class Counter {
	/**
	 * Время и дата
	 */
	public final long timestamp;
	/**
	 * Имя счетчика
	 */
	public final String name;
	/**
	 * Тип счетчика (то же, что имя)
	 */
	public final String type;
	/**
	 * Значение счетчика
	 */
	public final int count;

	public Counter(long timestamp, String name, int count) {
		this.timestamp = timestamp;
		this.name = name;
		this.type = name;
		this.count = count;
	}
	
	/**
	 * Compares name and count only, so readings taken at different times are equal. this.name must
	 * be non-null or this throws.
	 */
	@Override
	public boolean equals(Object o) {
		boolean res = false;
		if (o == null) {return false;}
		if (o instanceof Counter) {
			Counter c = (Counter)o;
			if (this.name.equals(c.name) && this.count == c.count) {
				res = true;
			}
		}
		return res;
	}
}
