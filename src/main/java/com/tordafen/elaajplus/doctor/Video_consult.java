package com.tordafen.elaajplus.doctor;

/**
 * The stored doctor's past video consultations: patient name and consult time.
 */
public class Video_consult extends Doctor_reviews {
    {
        url = main_settings.main_url + main_settings.consult_by_doc_id;
        list_key = "video_consult";
        from = new String[]{"patient_name", "consult_time"};
        to = new int[]{R.id.annouces, R.id.show_date};
        row = R.layout.list_item_announcemt;
    }
}
