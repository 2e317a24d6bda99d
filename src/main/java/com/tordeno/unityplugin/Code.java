/*
 * Encodes a string in three steps. It pads the string to an odd length, appends two check digit
 * pairs, then replaces each character with its sum with the next character, wrapping from the last
 * to the first.
 */
package com.tordeno.unityplugin;

public class Code 
{
	public static String unicode(String str)
	{
		if(str.length() % 2 == 0) //length is even...
		{
			str += ";";
		}
		
		String code = "";
		float i1 = 0;
		float i2 = 0;
		
		for(int i = 0; i < str.length(); i++)
		{
			i1 += str.charAt(i);
			if(i % 2 == 0)
			{
				i2 += str.charAt(i);
			}
			else
			{
				i2 -= str.charAt(i);
			}
		}
		
		i1 /= str.length();
		// Keeps the first two decimal digits of the mean. For example, a mean of 97.5 gives 50.
		i1 = (i1 - ((int) i1)) * 100;
		if(i1 < 0)
		{
			i1 *= -1;
		}
		
		String ii1 = ((int) i1) + "";
		if(i1 < 10)
		{
			ii1 = "0" + ii1;
		}
		
		i2 /= str.length();
		i2 = (i2 - ((int) i2)) * 100;
		if(i2 < 0)
		{
			i2 *= -1;
		}
		
		String ii2 = ((int) i2) + "";
		if(i2 < 10)
		{
			ii2 = "0" + ii2;
		}
		
		str += ii1 + ii2;
		
		for(int i = 0; i < str.length() - 1; i++)
		{
			char c1 = str.charAt(i);
			char c2 = str.charAt(i + 1);
			char cd = (char) (c1 + c2);
			
			code += cd;
		}
		char c1 = str.charAt(str.length() - 1);
		char c2 = str.charAt(0);
		char cd = (char) (c1 + c2);
		code += cd;
		
		return code;
	}
}
