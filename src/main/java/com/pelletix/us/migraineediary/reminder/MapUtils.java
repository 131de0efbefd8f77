/*
 * Returns a copy of a map reordered by value, largest first, held in a LinkedHashMap so that
 * iteration follows that order.
 */
package com.pelletix.us.migraineediary.reminder;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MapUtils
{
    public static <K, V extends Comparable<? super V>>
    Map<K, V> sortByValueDescending( Map<K, V> map )
    {
        List<Map.Entry<K, V>> list =
                new LinkedList<>( map.entrySet() );
        Collections.sort( list, new Comparator<Map.Entry<K, V>>()
        {
            public int compare( Map.Entry<K, V> entry1, Map.Entry<K, V> entry2 )
            {
                // Multiplying compareTo by -1 reverses the natural order. Collections.sort is
                // stable, so equal values keep the source map's iteration order. Example: {a=1,
                // b=3, c=2} becomes b=3, c=2, a=1.
                return (entry1.getValue()).compareTo( entry2.getValue() ) * -1;
            }
        });

        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry: list)
        {
            result.put( entry.getKey(), entry.getValue() );
        }
        return result;
    }
}
