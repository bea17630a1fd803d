/*
 * Orders stock rows ascending by the integer parsed from their RANKING string, so rank 1 comes
 * before rank 2; a missing or non-numeric value throws.
 */
package com.zenrevo.mystock.fragment;

import java.util.Comparator;
import java.util.Map;

public final class TopListingComparator implements Comparator
{

	@Override
	public int compare(Object o1, Object o2)
	{
		Map stock1 = (Map) o1;
		Map stock2 = (Map) o2;

		Integer r1 = Integer.parseInt((String) stock1.get("RANKING"));
		Integer r2 = Integer.parseInt((String) stock2.get("RANKING"));

		return (r1 < r2) ? -1 : (r1 > r2) ? 1 : 0;
	}
}
