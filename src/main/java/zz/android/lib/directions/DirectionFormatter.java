/*
 * Builds a Bulgarian turn-by-turn instruction for one route maneuver from its street list, step
 * index, compass direction code and turn-type code. The street names are joined first and then
 * reused by every branch. Index 0 always yields a departure sentence with a compass direction, the
 * last index yields an arrival sentence, and every other step is phrased from its turn type. Turn
 * types with no phrase here return the maneuver's own narrative text.
 */
package zz.android.lib.directions;

import zz.android.lib.mapquest.directions.Maneuver;

public final class DirectionFormatter extends Maneuver {
	/**
	 * numOfSteps is needed only to recognise the final step; when it is 1, index 0 still gets the
	 * departure sentence because that check comes first.
	 */
	public static String formatInstruction(Maneuver m, int numOfSteps) {
		String streetNames = ""; // streets
		// Names are joined with "/" and the trailing slash is cut, so {"A","B"} gives "A/B"; a
		// null or empty array leaves the string empty, which later selects the bare "." ending.
		if (m.streets!= null && m.streets.length > 0) {
			for (int x = 0; x < m.streets.length; ++x)
				streetNames += (m.streets[x] + "/");
			streetNames = streetNames.substring(0, streetNames.length()-1);
		}
		String dir = "" ; // compass direction
		
		// Direction codes 1 to 8 map to Bulgarian compass words; any other code leaves dir empty,
		// so the sentence keeps its trailing space with no direction word.
		if (m.index == 0) { // first step
			String instruction = "Тръгнете в посока " ;
			switch (m.direction) {
				case 1 :  
					dir = "север";
					break;
				case 2 :  
					dir = "северозапад";
					break;
				case 3 :  
					dir ="североизток";
					break;
				case 4 :  
					dir = "юг";
					break;
				case 5 :  
					dir = "югоизток";
					break;
				case 6 :  
					dir = "югозапад";
					break;
				case 7 :  
					dir = "запад";
					break;
				case 8 :  
					dir = "изток";
					break;
				default:
					break;
			}
			
			instruction += dir;
			// An empty street string ends the sentence with "."; otherwise " по " plus the joined
			// streets is appended.
			instruction += streetNames.equals("") ? "." : (" по "+streetNames+".");

			return instruction;
		}
		else
			if (m.index == numOfSteps - 1)
				return "Стигнахте до желаната дестинация.";
			else { // determine by turnType
				// Each case appends the joined streets with a preposition chosen per turn type, or
				// just "." when there are none; types 14 and 15 never mention streets.
				switch (m.turnType) {
					case 0 :
						return ("Продължете направо" + (streetNames.equals("") ? "." : (" по "+streetNames+".")));
					case 1 :
						return ("Направете лек завой надясно" + (streetNames.equals("") ? "." : (" към "+streetNames+".")));
					case 2 :
						return ("Завийте надясно" + (streetNames.equals("") ? "." : (" по "+streetNames+".")));
					case 3 :
						return ("Направете остър завой надясно" + (streetNames.equals("") ? "." : (" по "+streetNames+".")));
					case 4 :
						return ("Върнете се обратно" + (streetNames.equals("") ? "." : (" по "+streetNames+".")));
					case 5 :
						return ("Направете остър завой наляво" + (streetNames.equals("") ? "." : (" по "+streetNames+".")));
					case 6 :
						return ("Завийте наляво" + (streetNames.equals("") ? "." : (" към "+streetNames+".")));
					case 7 :
						return ("Направете лек завой наляво" + (streetNames.equals("") ? "." : (" към "+streetNames+".")));
					case 8 :
						return ("Направете десен обратен завой" + (streetNames.equals("") ? "." : (" по "+streetNames+".")));
					case 9 :
						return ("Направете ляв обратен завой" + (streetNames.equals("") ? "." : (" по "+streetNames+".")));
					case 10 :
						return ("Придържайте се в дясната лента" + (streetNames.equals("") ? "." : (" в посока към "+streetNames+".")));
					case 11 :
						return ("Придържайте се в лявата лента" + (streetNames.equals("") ? "." : (" в посока към "+streetNames+".")));
					case 12 :
						return ("Придържайте се към дясната мантинела" + (streetNames.equals("") ? "." : (" на "+streetNames+".")));
					case 13 :
						return ("Придържайте се към лявата мантинела" + (streetNames.equals("") ? "." : (" на "+streetNames+".")));
					case 14 :
						return("Излезте през изхода в дясно.");
					case 15 :
						return("Излезте през изхода в ляво.");
					case 16 :
						return ("Придържайте в дясно" + (streetNames.equals("") ? "." : (" към "+streetNames+".")));
					case 17 :
						return ("Придържайте в ляво" + (streetNames.equals("") ? "." : (" към "+streetNames+".")));
					case 18 :
						return ("Продължете направо" + (streetNames.equals("") ? "." : (" по "+streetNames+".")));
					default: // fall back to the original narrative
						return m.narrative;
				}
			}
	}
}
