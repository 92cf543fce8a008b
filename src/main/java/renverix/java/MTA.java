/*
 * Holds a long agreement and disclaimer text as one static string, in a class with no other
 * members. Nothing in the class reads, formats or shows the text, so any caller gets the constant
 * exactly as it is written here.
 */
package renverix.java;

public class MTA {
	/**
	 * The literals are joined when the class is initialised, and each source line ends with \n, so
	 * line breaks in the output follow the wrapped source lines. The first paragraph break is a
	 * line holding a single space. Each later break adds an empty line before that space-only
	 * line, because those paragraphs end with \n\n. The final sentence has no trailing newline.
	 */
	public static String MTA_TEXT = "© Quantitative Imaging and NanoBioPhysics Group - University College London, Material Transfer Agreement (MTA).\n" + 
									"2015. All rights reserved.\n" + 
									" \n" + 
									"This is a pre-publication version of the RenveRix software. No part of this program, product, software, or item,\n" + 
									"including the look or feel of the program, product, software, or item may be reproduced in any form or by any\n" + 
									"electronic or mechanical means, including the use of information storage and retrieval systems, without the express\n" + 
									"written permission of Dr. Alex Morgan (or other appropriate University College London entity).\n\n" + 
									" \n" + 
									"This software is provided \"AS IS\" WITHOUT WARRANTY OF ANY KIND, EITHER EXPRESSED OR IMPLIED, INCLUDING, BUT NOT\n" + 
									"LIMITED TO, THE IMPLIED WARRANTIES OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE, OR NON-INFRINGEMENT.\n\n" + 
									" \n" + 
									"Any MTA publication may include technical inaccuracies or typographical errors. Changes may be periodically made to\n" + 
									"these publications; these changes will be incorporated in new editions of these publications. The MTA may make\n" + 
									"improvements and/or changes in the products and/or the programs described in these publications at any time without\n" + 
									"notice.\n\n" + 
									" \n" + 
									"Should any viewer of an MTA published document respond with information including feedback data, such as questions,\n" + 
									"comments, suggestions, or the like regarding the content of any such MTA document, such information shall be deemed\n" + 
									"to be non-confidential and MTA shall have no obligation of any kind with respect to such information and shall be free\n" + 
									"to reproduce, use, disclose and distribute the information to others without limitation. Further, The MTA shall free\n" + 
									"to use any ideas, concepts, know-how or techniques contained in such information for any purpose whatsoever including\n" + 
									"but not limited to developing, manufacturing and marketing products incorporating such information.";
}
