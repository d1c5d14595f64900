/*
 * Maps a device model name to a small integer from a fixed table, with 2 as the default for
 * unlisted models.
 */
package unnamed;

import java.util.ArrayList;

class AudioSourceResolver {
    // Looks up the value for a device model; 2 when the model is not listed.
    public static int getAudioSourceForModel(String model) {
        ArrayList list = new ArrayList();
        list.add(new NameValuePair("HTC_M8x", 2));
        list.add(new NameValuePair("Nexus 5", 2));
        list.add(new NameValuePair("Nexus 6", 4));
        list.add(new NameValuePair("Nexus 7", 2));
        list.add(new NameValuePair("Nexus 9", 3));
        list.add(new NameValuePair("SHV-E210K", 3));
        list.add(new NameValuePair("SM-G900H", 3));
        list.add(new NameValuePair("SM-T805", 4));
        list.add(new NameValuePair("SHV-E160S", 1));
        list.add(new NameValuePair("IM-A870S", 2));
        list.add(new NameValuePair("LG-D855", 2));
        list.add(new NameValuePair("SGP312", 1));
        list.add(new NameValuePair("HUAWEI MT7-L09", 2));
        // i serves as the list index and then holds the found value; for "Nexus 9" the loop stops
        // at index 4 and returns 3.
        int i = 0;
        while (true) {
            // The first matching entry wins; an unlisted model runs past the end and returns 2.
            if (i >= list.size()) {
                return 2;
            }
            NameValuePair entry = (NameValuePair) list.get(i);
            if (entry.getName().equals(model)) {
                i = entry.getValue();
                break;
            }
            i++;
        }

        return i;
    }
}
