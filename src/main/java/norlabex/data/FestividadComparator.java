/*
 * Orders events by ascending days left, for sorting lists of them.
 */
package norlabex.data;

import java.util.Comparator;

public class FestividadComparator implements Comparator<Festividad> {

	@Override
	public int compare(Festividad f1, Festividad f2) {
		return (int) (f1.getDaysLeft()-f2.getDaysLeft());
	}

}
