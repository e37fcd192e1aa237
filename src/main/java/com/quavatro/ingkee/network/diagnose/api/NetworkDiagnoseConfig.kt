package com.quavatro.ingkee.network.diagnose.api

/** What a network diagnosis checks: hosts to reach and files to fetch, with their limits. */
class NetworkDiagnoseConfig {
    val ping_list: List<String> = emptyList()
    val ping_times: Int = 4
    val ping_interval: Int = 1000
    val trace_route_list: List<String> = emptyList()
    val http_download_list: List<Transfer> = emptyList()
    val http_upload_list: List<Transfer> = emptyList()
    val nic_speed_interval: Int = 5000
    val cpu_freq: Int = 1

    /** A file [url] moved within [max_duration] ms and [max_data_size] bytes. */
    class Transfer(val url: String = "", val max_data_size: Long = 0, val max_duration: Int = 0, val max_speed: Long = -1)
}
