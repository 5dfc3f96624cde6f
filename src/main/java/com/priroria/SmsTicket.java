/*
 * Describes one SMS ticket offer for a city in one language, and refreshes the stored set of
 * offers from the server. getSMS downloads and passes the text to updateSMS only when the device
 * is online, then reads the tickets back through Queries, so offline callers get whatever was
 * stored last. updateSMS expects section "1" to map city codes to arrays of tickets. Each ticket
 * holds "1", a language-to-description map, "2" the number to send to, "3" the message text and
 * "4" the price as a string. It yields one SmsTicket per language.
 */
package com.priroria;

import android.content.Context;

import com.priroria.db.Queries;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsTicket {

	
        public int cityCode;
        private float price;
        private String messageText;
        private int sendTo;
        private String description;
        private String language;
        
        public static final String REGIONS_LINK = "http://transit.example/ba/api/sk/cp-mob-app?op=gr";
        public static final String SMS_LINK = "https://transit.example/ba/api/sk/cp-mob-app?op=sms";

      
        public int getCityCode() {
            return cityCode;
        }


        public void setCityCode(int cityCode) {
            this.cityCode = cityCode;
        }


        
        public float getPrice() {
            return price;
        }


        public void setPrice(float price) {
            this.price = price;
        }


        public String getMessageText() {
            return messageText;
        }


        public void setMessageText(String message) {
            this.messageText = message;
        }


        public int getSendTo() {
            return sendTo;
        }


        public void setSendTo(int sendTo) {
            this.sendTo = sendTo;
        }


        public String getDescription() {
            return description;
        }


        public void setDescription(String description) {
            this.description = description;
        }


        public String getLanguage() {
            return language;
        }




        public void setLanguage(String language) {
            this.language = language;
        }

	

    /**
     * Reads the stored tickets after any update, so when online the returned list reflects the
     * download just made.
     */
    public static List<SmsTicket> getSMS(Context activity) {
        String response = null;
        if (Core.isOnline(activity)) {
            response = Core.downloadData(SMS_LINK);
            updateSMS(activity.getApplicationContext(), response);
        }
        List<SmsTicket> existingSMS = Queries.getSmsTicketsForRegion(activity);
        return existingSMS;
    }


        private static void updateSMS(Context c, String jsonText) {
            try {
                    JSONObject cities = new JSONObject(jsonText).getJSONObject("1");
                    Iterator<?> iter = cities.keys();
                    // Every ticket is collected before the database is touched, so a JSONException
                    // anywhere skips the write and keeps the previous stored set.
                    List<SmsTicket> availableSMS = new ArrayList<SmsTicket>();
                    while (iter.hasNext())
                    {
                            String cityCode = iter.next().toString();
                            JSONArray ticketsForCity = cities.getJSONArray(cityCode);
                            for (int i = 0; i < ticketsForCity.length(); i++) {
                                    JSONObject ticket = ticketsForCity.getJSONObject(i);
                                    // languageTicket and the iterator below both come from the
                                    // ticket's "1" object, so each key is paired with its own
                                    // description.
                                    JSONObject languageTicket = ticket.getJSONObject("1");
                                    Iterator<?> iterLang = ticket.getJSONObject("1").keys();
                                    while (iterLang.hasNext()){
                                            String languageCode = iterLang.next().toString();
                                            SmsTicket sms = new SmsTicket();
                                            // The JSON key becomes the city code, so key "3" gives
                                            // 3.
                                            sms.setCityCode(Integer.parseInt(cityCode));
                                            sms.setLanguage(languageCode);
                                            sms.setDescription(languageTicket.getString(languageCode));
                                            sms.setSendTo(ticket.getInt("2"));
                                            // The price arrives as a string, so "1.20" is parsed
                                            // to 1.2f.
                                            sms.setPrice(Float.parseFloat(ticket.getString("4")));
                                            sms.setMessageText(ticket.getString("3"));
                                            availableSMS.add(sms);

                                    }

                            }
                    }

                    // Removes all stored tickets and then inserts the new list, so the stored set
                    // is exactly this response's tickets, not a merge with older ones.
                    Queries.removeAllSmsTickets(c);
                    Queries.addSmsTicket(c, availableSMS);
            } catch (JSONException e) {
                    Logger.e("IMHD", "JSONException while parsing sms tickets: ", e);
            }
    }

}
