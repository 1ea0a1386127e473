/*
 * Server endpoint addresses kept as static strings. Some are relative paths that callers join to
 * main_url themselves. Others already have main_url prefixed when the class is initialised.
 */
package com.tordafen.elaajplus.doctor;

public class main_settings {

    public static String doc_status = "web_post/status.php";
    /**
     * Read once from the "main_url" system property when the class loads, falling back to the
     * default when the property is unset.
     */
    public static String main_url = System.getProperty("main_url", "https://api.example/");

    /**
     * Relative paths, so callers prepend main_url. The ones ending in "?" expect a query string to
     * follow.
     */
    public static String
            covid_status =  "web_post/doctor/covid_status.php?",
            announcements = "web_services/anouncement.php?", activity_reviews = "web_services/doc_reviews.php?", consult_by_doc_id = "web_services/video_consult_by_doc_id.php?", case_in_progress = "web_services/open_cases_by_doc_id.php?", Login = "web_post/doctor/login.php?", update_doctor_profle = "web_post/doctor/update_profile_doctor.php?", get_doctor_profle = "web_services/doctor/get_doctor_profile.php?", patient_list_by_doc_id = "web_services/doctor/list_of_patients_by_doc_id.php?";

    public static String forget_password_doctor = "web_post/forget_password_doctor.php?";
    /**
     * Prefixed entries capture main_url at class initialisation, so assigning main_url later does
     * not change them.
     */
    public static String doc_pic = main_url + "/admin/pages/uploads_elaajplus/";
    public static String delete_chat_image = main_url + "web_post/doctor/delete_chat_image.php?";
    public static String are_you_a_doctor = "web_post/are_u_doc_post.php?";
    public static String new_message_notify = main_url +"web_post/doctor/get_no_of_new_messages.php";
    public static String sms_status = main_url + "web_post/doctor/sms_notification_status.php?";
    public static String IsPhonePublic_status = main_url + "web_post/doctor/is_phone_public.php?";
    public static String IsEmailPublic_status = main_url + "web_post/doctor/is_email_public.php?";
    public static String chat_by_case_id = "web_services/chat_by_case_id.php?";
    public static String send_message = "web_post/doctor/send_message.php?";

}
