/*
 * Converts Farsi and Arabic letters in a string into the positional presentation-form characters
 * that fit each letter's place in a word. ConvertForce reads the input once. For each letter it
 * finds the row in arrStruc, decides from the neighbouring letters whether the letter bonds
 * backward and forward, and picks one of four forms; up to two marks from isFromFathe between
 * letters are skipped. It then turns zero-width non-joiners into spaces, merges lam and alef into
 * ligatures, and passes the result to myReorder, which reverses Latin, digit and dot runs before
 * changeNumber swaps digits and question marks. GetMitraFont supplies a cached typeface from
 * assets.
 */
package com.tordeno.unityplugin;

import android.content.Context;
import android.graphics.Typeface;

public final class Farsi {



	/**
	 * Must equal the number of rows in arrStruc (43). The lookup loop in ConvertForce uses it as
	 * its bound, and an index equal to it means "not in the table".
	 */
	private static final int N_DISTINCT_CHARACTERS=43;

	public Farsi() {
	}

	/**
	 * One base letter with its four positional forms. ConvertForce chooses endGlyph, iniGlyph,
	 * midGlyph or isoGlyph from its two bond flags.
	 */
	private final static class GlyphStruct {
		public char character;
		public char endGlyph;
		public char iniGlyph;
		public char midGlyph;
		public char isoGlyph;

		public GlyphStruct( char c, char e, char i, char m, char s ) {
			character = c;
			endGlyph  = e;
			iniGlyph  = i;
			midGlyph  = m;
			isoGlyph  = s;
		}
	}

	/**
	 * Letters that connect on both sides. The hard-coded bound 28 must match the array length if
	 * letters are added. This is the only test used for the backward bond.
	 */
	private static final boolean isDualJoining( char ch ) {
		char[] dualJoining = { '\u062c', '\u062d', '\u062e', '\u0647', '\u0639', '\u063a', '\u0641', '\u0642', '\u062b', '\u0635', '\u0636', '\u0637', '\u0643', '\u0645', '\u0646', '\u062a', '\u0644', '\u0628', '\u064a', '\u0633', '\u0634', '\u0638', '\u0626', '\u067e', '\u0686', '\u06a9', '\u06af', '\u06cc' };

		for( int i=0;i<28;i++ ) {
			if( ch==dualJoining[i] ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Letters that connect only to the letter before them. The bound 14 must match the array
	 * length. They count as a neighbour for the forward bond only, so a letter that follows one of
	 * them starts a new joined group.
	 */
	private static final boolean isRightJoining( char ch ) {
		char[] rightJoining = { '\u0630', '\u062f', '\u0627', '\u0632', '\u0648', '\u0629', '\u0649', '\u0631', '\u0624', '\u0623', '\u0622', '\u0625', '\u0698', '\u06c0' };

		for( int i=0;i<14;i++ ) {
			if( ch==rightJoining[i] ) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Marks that sit between letters without affecting joining. ConvertForce steps over up to two
	 * of them when it looks for a neighbour. The bound 14 must match the array length.
	 */
	private static final boolean isFromFathe( char ch ) {
		char[] diacritics = { '\u064b', '\u064c', '\u064d', '\u064e', '\u064f', '\u0650', '\u0651', '\u0652', '\u0653', '\u0654', '\u0655', '\u0656', '\u0657', '\u0658' };

		for( int i=0;i<14;i++ ) {
			if( ch==diacritics[i] ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Constructor order is (base, final, initial, medial, isolated), and each base letter should
	 * appear once because the lookup stops at the first match. Rows for letters that only join
	 * backward set initial equal to isolated and medial equal to final. This matters because the
	 * forward-bond test looks only at the next letter: alef before be gets the "initial" flag and
	 * must still show its unjoined form.
	 */
	static GlyphStruct[] arrStruc=
		{
		new GlyphStruct( '\u0630', '\ufeac', '\ufeab', '\ufeac', '\ufeab' ), //zal
		new GlyphStruct( '\u062f', '\ufeaa', '\ufea9', '\ufeaa', '\ufea9' ), //dal
		new GlyphStruct( '\u062c', '\ufe9e', '\ufe9f', '\ufea0', '\ufe9d' ),
		new GlyphStruct( '\u062d', '\ufea2', '\ufea3', '\ufea4', '\ufea1' ),
		new GlyphStruct( '\u062e', '\ufea6', '\ufea7', '\ufea8', '\ufea5' ),
		new GlyphStruct( '\u0647', '\ufeea', '\ufeeb', '\ufeec', '\ufee9' ),
		new GlyphStruct( '\u0639', '\ufeca', '\ufecb', '\ufecc', '\ufec9' ), //ain
		new GlyphStruct( '\u063a', '\ufece', '\ufecf', '\ufed0', '\ufecd' ), //ghin
		new GlyphStruct( '\u0641', '\ufed2', '\ufed3', '\ufed4', '\ufed1' ), //fe
		new GlyphStruct( '\u0642', '\ufed6', '\ufed7', '\ufed8', '\ufed5' ), //ghaf
		new GlyphStruct( '\u062b', '\ufe9a', '\ufe9b', '\ufe9c', '\ufe99' ), //se noghte
		new GlyphStruct( '\u0635', '\ufeba', '\ufebb', '\ufebc', '\ufeb9' ), //sad
		new GlyphStruct( '\u0636', '\ufebe', '\ufebf', '\ufec0', '\ufebd' ), //zad
		new GlyphStruct( '\u0637', '\ufec2', '\ufec3', '\ufec4', '\ufec1' ), //ta
		new GlyphStruct( '\u0643', '\ufeda', '\ufedb', '\ufedc', '\ufed9' ), //kaf
		new GlyphStruct( '\u0645', '\ufee2', '\ufee3', '\ufee4', '\ufee1' ), //mim
		new GlyphStruct( '\u0646', '\ufee6', '\ufee7', '\ufee8', '\ufee5' ), //nun
		new GlyphStruct( '\u062a', '\ufe96', '\ufe97', '\ufe98', '\ufe95' ), //te
		new GlyphStruct( '\u0627', '\ufe8e', '\ufe8d', '\ufe8e', '\ufe8d' ), //alef
		new GlyphStruct( '\u0644', '\ufede', '\ufedf', '\ufee0', '\ufedd' ), //lam
		new GlyphStruct( '\u0628', '\ufe90', '\ufe91', '\ufe92', '\ufe8f' ), //be
		new GlyphStruct( '\u064a', '\ufef2', '\ufef3', '\ufef4', '\ufef1' ), //ye
		new GlyphStruct( '\u0633', '\ufeb2', '\ufeb3', '\ufeb4', '\ufeb1' ), //sin
		new GlyphStruct( '\u0634', '\ufeb6', '\ufeb7', '\ufeb8', '\ufeb5' ), //shin
		new GlyphStruct( '\u0638', '\ufec6', '\ufec7', '\ufec8', '\ufec5' ), //za
		new GlyphStruct( '\u0632', '\ufeb0', '\ufeaf', '\ufeb0', '\ufeaf' ), //ze
		new GlyphStruct( '\u0648', '\ufeee', '\ufeed', '\ufeee', '\ufeed' ), //vav
		new GlyphStruct( '\u0629', '\ufe94', '\ufe93', '\ufe93', '\ufe93' ), //tamaffoot
		new GlyphStruct( '\u0649', '\ufef0', '\ufeef', '\ufef0', '\ufeef' ), //alef maghsoore
		new GlyphStruct( '\u0631', '\ufeae', '\ufead', '\ufeae', '\ufead' ), //re
		new GlyphStruct( '\u0624', '\ufe86', '\ufe85', '\ufe86', '\ufe85' ), //vav hamze
		new GlyphStruct( '\u0621', '\ufe80', '\ufe80', '\ufe80', '\ufe80' ), //hamze
		new GlyphStruct( '\u0626', '\ufe8a', '\ufe8b', '\ufe8c', '\ufe89' ), //ye hamze
		new GlyphStruct( '\u0623', '\ufe84', '\ufe83', '\ufe84', '\ufe83' ), //alef hamze above
		new GlyphStruct( '\u0622', '\ufe82', '\ufe81', '\ufe82', '\ufe81' ), //alef madde
		new GlyphStruct( '\u0625', '\ufe88', '\ufe87', '\ufe88', '\ufe87' ), //alef hamze below
		new GlyphStruct( '\u067e', '\ufb57', '\ufb58', '\ufb59', '\ufb56' ), //pe
		new GlyphStruct( '\u0686', '\ufb7b', '\ufb7c', '\ufb7d', '\ufb7a' ), //che
		new GlyphStruct( '\u0698', '\ufb8b', '\ufb8a', '\ufb8b', '\ufb8a' ), //zhe
		new GlyphStruct( '\u06a9', '\ufb8f', '\ufb90', '\ufb91', '\ufb8e' ), //kaf farsi
		new GlyphStruct( '\u06af', '\ufb93', '\ufb94', '\ufb95', '\ufb92' ), //gaf farsi
		new GlyphStruct( '\u06cc', '\ufbfd', '\ufef3', '\ufef4', '\ufbfc' ), //ye farsi
		new GlyphStruct( '\u06c0', '\ufba5', '\ufba4', '\ufba5', '\ufba4' ), //he 
	};



	/**
	 * Lam's iniGlyph followed by alef's endGlyph, exactly as ConvertForce writes them. The
	 * ligature replacement matches this pair after shaping.
	 */
	static private final String szLamAndAlef = Character.toString('\uFEDF')+ Character.toString('\uFE8E');
	/**
	 * Lam's midGlyph followed by alef's endGlyph, produced when lam is joined on both sides.
	 */
	static private final String szLamStickAndAlef = Character.toString('\uFEE0')+ Character.toString('\uFE8E');
	/**
	 * Each ligature is a single char, so every replacement shortens the string by one.
	 */
	static private final String _lam_Altfe = Character.toString('\uFEFB');
	static private final String _lam_Stick_Altfe = Character.toString('\uFEFC');



	/**
	 * Same five-field layout as arrStruc, covering the same base letters in the same order, with
	 * different output chars.
	 */
	static GlyphStruct[] arrStrucWoosim = { 
		new GlyphStruct( '\u0630', '\u00B5', '\u0082', '\u00B5', '\u0082' ), //zal
		new GlyphStruct( '\u062f', '\u00B4', '\u0081', '\u00B4', '\u0081' ), //dal
		new GlyphStruct( '\u062c', '\u009B', '\u00B1', '\u00F9', '\u00BF' ),
		new GlyphStruct( '\u062d', '\u009C', '\u00B2', '\u00FA', '\u00C0' ),
		new GlyphStruct( '\u062e', '\u009D', '\u00B3', '\u00FE', '\u00C1' ),
		new GlyphStruct( '\u0647', '\u00AC', '\u00E4', '\u0093', '\u00D5' ),
		new GlyphStruct( '\u0639', '\u00C9', '\u00D3', '\u008B', '\u00A4' ),
		new GlyphStruct( '\u063a', '\u00CA', '\u00DD', '\u008C', '\u00A5' ),
		new GlyphStruct( '\u0641', '\u00A6', '\u00DE', '\u008D', '\u00CC' ),
		new GlyphStruct( '\u0642', '\u00A7', '\u00DF', '\u008E', '\u00CE' ),
		new GlyphStruct( '\u062b', '\u00BD', '\u00AF', '\u00EA', '\u0099' ),
		new GlyphStruct( '\u0635', '\u00C4', '\u00C8', '\u0087', '\u00A0' ),
		new GlyphStruct( '\u0636', '\u00C5', '\u00CB', '\u0088', '\u00A1' ),
		new GlyphStruct( '\u0637', '\u00C6', '\u00CD', '\u00CD', '\u00A2' ),
		new GlyphStruct( '\u0643', '\u00CF', '\u00E0', '\u008F', '\u00A8' ),
		new GlyphStruct( '\u0645', '\u00D2', '\u00E2', '\u0091', '\u00AA' ),
		new GlyphStruct( '\u0646', '\u00D4', '\u00E3', '\u0092', '\u00AB' ),
		new GlyphStruct( '\u062a', '\u00BD', '\u00AF', '\u00EA', '\u0099' ),
		new GlyphStruct( '\u0627', '\u00BB', '\u0080', '\u00BB', '\u0080' ),
		new GlyphStruct( '\u0644', '\u00D1', '\u00E1', '\u0090', '\u00A9' ),
		new GlyphStruct( '\u0628', '\u00BC', '\u00AE', '\u00E9', '\u0098' ),
		new GlyphStruct( '\u064a', '\u00DC', '\u00E6', '\u0095', '\u00DC' ),
		new GlyphStruct( '\u0633', '\u00C2', '\u00B8', '\u00B8', '\u009E' ),
		new GlyphStruct( '\u0634', '\u00C3', '\u00B9', '\u00B9', '\u009F' ),
		new GlyphStruct( '\u0638', '\u00C7', '\u00CD', '\u00CD', '\u00C7' ),
		new GlyphStruct( '\u0632', '\u00B7', '\u00B7', '\u00B7', '\u00B7' ),
		new GlyphStruct( '\u0648', '\u0094', '\u0094', '\u0094', '\u0094' ),
		new GlyphStruct( '\u0629', '\u00DA', '\u00DA', '\u00DA', '\u00DA' ),
		new GlyphStruct( '\u0649', '\u00DC', '\u00E6', '\u0095', '\u00DC' ),
		new GlyphStruct( '\u0631', '\u00B6', '\u00B6', '\u00B6', '\u00B6' ),
		new GlyphStruct( '\u0624', '\u00E7', '\u00E7', '\u00E7', '\u00E7' ),
		new GlyphStruct( '\u0621', '\u00BA', '\u00BA', '\u00BA', '\u00BA' ),
		new GlyphStruct( '\u0626', '\u00D7', '\u00E8', '\u0097', '\u00D7' ),
		new GlyphStruct( '\u0623', '\u0080', '\u0080', '\u0080', '\u0080' ),
		new GlyphStruct( '\u0622', '\u0080', '\u0080', '\u0080', '\u0080' ),
		new GlyphStruct( '\u0625', '\u0080', '\u0080', '\u0080', '\u0080' ),
		new GlyphStruct( '\u067e', '\u00BC', '\u00AE', '\u00E9', '\u0098' ),
		new GlyphStruct( '\u0686', '\u009B', '\u00B1', '\u00F9', '\u00BF' ),
		new GlyphStruct( '\u0698', '\u00B7', '\u00B7', '\u00B7', '\u00B7' ),
		new GlyphStruct( '\u06a9', '\u00CF', '\u00E0', '\u008F', '\u00A8' ),
		new GlyphStruct( '\u06af', '\u00CF', '\u00E0', '\u008F', '\u00A8' ),
		new GlyphStruct( '\u06cc', '\u00DC', '\u00E6', '\u0095', '\u00DC' ),
		new GlyphStruct( '\u06c0', '\u00AC', '\u00E4', '\u0093', '\u00D5' ),
		
	};




	/**
	 * Returns "" for null. Otherwise the result has the same length as the input, minus one char
	 * for each lam-alef ligature formed.
	 */
	public static final String ConvertForce( String s ) {
		if( s!=null ) {
			// chOut starts as a copy so that every char not shaped passes through unchanged.
			// Neighbour tests read chIn, so they always see original letters and never forms
			// already written.
			char[] chOut=s.toCharArray();

			char[] chIn=s.toCharArray();
			for( int i=0;i<s.length();i++ ) {
				char ch=chIn[i];
				if( (ch>='\u0621' && ch<='\u064a') || ch=='\u067e' || ch=='\u0686' || ch=='\u0698' || ch=='\u06a9' || ch=='\u06af' || ch=='\u06cc' || ch=='\u06c0' ) {
					int idx=0;
					for( idx=0;idx<N_DISTINCT_CHARACTERS;idx++ ) {
						if( arrStruc[idx].character==chIn[i] ) {
							break;
						}
					}
					// Forward bond: skip up to two marks, then bond if the next letter joins in
					// either way. A third mark, or the string ending, gives no bond. For example,
					// in be, fatha, alef, the check from be skips the mark and finds alef, which
					// is right-joining, so the flag is true.
					boolean bNextBond;
					if( i==s.length()-1 ) {
						bNextBond=false;
					} else {
						if( isFromFathe(chIn[i+1]) ) {
							if( i==s.length()-2 ) {
								bNextBond=false;
							} else {
								if( isFromFathe(chIn[i+2]) ) {
									if( i==s.length()-3 ) {
										bNextBond=false;
									} else {
										if( isDualJoining(chIn[i+3]) || isRightJoining(chIn[i+3]) ) {
											bNextBond=true;
										} else {
											bNextBond=false;
										}
									}
								} else {
									if( isDualJoining(chIn[i+2]) || isRightJoining(chIn[i+2]) ) {
										bNextBond=true;
									} else {
										bNextBond=false;
									}

								}

							}

						} else {
							if( isDualJoining(chIn[i+1]) || isRightJoining(chIn[i+1]) ) {
								bNextBond=true;
							} else {
								bNextBond=false;
							}
						}
					}
					boolean bPrevBond;
					if( i==0 ) {
						bPrevBond=false;
					} else {
						if( isFromFathe(chIn[i-1]) ) {
							if( i==1 ) {
								bPrevBond=false;
							} else {
								if( isFromFathe(chIn[i-2]) ) {
									if( i==2 ) {
										bPrevBond=false;
									} else {
										bPrevBond=isDualJoining(chIn[i-3]);
									}
								} else {
									bPrevBond=isDualJoining(chIn[i-2]);
								}
							}
						} else {
							bPrevBond=isDualJoining(chIn[i-1]);
						}
					}

					if( idx<N_DISTINCT_CHARACTERS ) {
						if( bPrevBond && bNextBond ) {	//Median character
							chOut[i]=arrStruc[idx].midGlyph;
						}
						if( bPrevBond && !bNextBond ) { //Final character
							chOut[i]=arrStruc[idx].endGlyph;
						}
						if( !bPrevBond && bNextBond ) { //Initial character
							chOut[i]=arrStruc[idx].iniGlyph;
						}
						if( !bPrevBond && !bNextBond ) { //Isolated character
							chOut[i]=arrStruc[idx].isoGlyph;
						}
					} else {
						chOut[i]=chIn[i];

					}
				} else {
					chOut[i]=chIn[i];
				}
			}

			// The join decisions are already made at this point. A zero-width non-joiner appears
			// in neither joining list, so it has already split the letters around it before it
			// becomes a space.
			String Out1=new String( chOut ).replace( '\u200C',' ' );
			Out1=Out1.replace( szLamAndAlef, _lam_Altfe );
			Out1=Out1.replace( szLamStickAndAlef, _lam_Stick_Altfe );
			// Arabic letters are not reordered here; only the left-to-right runs found by isLTR
			// are reversed.
			return myReorder( Out1 );
		}
		return "";
	}

	// Reverses each run of digits, Latin letters and dots longer than one character
	private static final String myReorder( String strIn ) {
		// start marks where the current run began, and flag says whether a run is open. The loop
		// runs to i == length so that a run reaching the end of the string is still flushed.
		int start=0, end=0;
		boolean flag=false;
		for( int i=0;i<=strIn.length();i++ ) {
			if( i<strIn.length() && isLTR(strIn.charAt(i)) ) {
				if( !flag ) {
					start=i;
					flag=true;
				}
			} else {
				if( flag ) {
					end=i;
					flag=false;
					String rep="";
					// A one-char run is skipped because reversing it changes nothing. Reversal
					// keeps the length, so indices after the run stay valid. For example, "x ab12"
					// becomes "x 21ba".
					if( end!=start+1 ) {

						for( int k=end-1;k>=start;k-- ) {
							rep+=strIn.charAt(k);
						}
						strIn=strIn.substring( 0,start )+rep+strIn.substring( end );
					}

				}
			}
		}

		// Digits are converted only after the reversal, so runs are found on ASCII digits.
		return changeNumber( strIn );
	}

	/**
	 * Arabic letters have no case, so they, spaces and punctuation other than '.' end a run.
	 */
	private static final boolean isLTR( char c ) {
		return Character.isDigit(c) || Character.isUpperCase(c) || Character.isLowerCase(c) || c=='.';
	}

	private static final String changeNumber( String name ) {
		return name.replaceAll( "9","\u06f9" ).replaceAll( "8","\u06f8" ).replaceAll( "7","\u06f7" ).replaceAll( "6","\u06f6" ).replaceAll( "5","\u06f5" ).replaceAll( "4","\u06f4" ).replaceAll( "3","\u06f3" ).replaceAll( "2","\u06f2" )
				.replaceAll( "1","\u06f1" ).replaceAll( "0","\u06f0" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replaceAll( "","" )
				.replace( "?","\u061f" )
				.replace( "","" )
				.replace( "","" );
	}

	/**
	 * Loaded on the first call to GetMitraFont and kept for the life of the process.
	 */
	private static Typeface mitraTypeface;

	/**
	 * Only the first call's Context is used to read the asset. Later calls return the cached
	 * Typeface and ignore c.
	 */
	public static final Typeface GetMitraFont(Context c){
		if(mitraTypeface==null){
			mitraTypeface = Typeface.createFromAsset(c.getAssets(), "font/myBMitra.ttf");
		}
		return mitraTypeface;
	}




}
