/*
 * Manual check that logs round trips through NumberHelper's long and double byte conversions, then
 * prints an array class name and a split path.
 */
package com.test;

import com.mitano.seastar.libs.sscommonlibs.tools.L;
import com.mitano.seastar.libs.sscommonlibs.tools.NumberHelper;

import java.util.Arrays;

public class Test {
	public static void main(String[] args)
	{
		long i = NumberHelper.bytesToLong(new byte[]{1,1,1,1,3,4,5,2});
		
		L.w("ret:",i);
		byte[] bytes = NumberHelper.longToBytes(i);
		L.w(bytes); 
		
		double b = NumberHelper.byteToDouble(new byte[]{1,1,1,1,3,4,5,2});
		
		L.w("ret d:",b);
		bytes = NumberHelper.doubleToByte(b);
		L.w(bytes);
		
		double xx = 10333.322222222;
		bytes = NumberHelper.doubleToByte(xx);
		L.w(bytes);
		double x = NumberHelper.byteToDouble(bytes);
		
		// A nonzero difference shows the double conversion lost precision.
		L.w("back :",x," ",xx-x);
		System.out.println(new Test[0].getClass().toString());
		// The escaped regex splits on a literal "**", giving ["/sv1/at/", "/aa/", "/bbt"].
		String[] ss = "/sv1/at/**/aa/**/bbt".split("\\*\\*");
		System.out.println(Arrays.toString(ss));
	}
	
}
