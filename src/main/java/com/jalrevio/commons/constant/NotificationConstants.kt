/*
 * Holds the channel ID strings and notification ID numbers used when posting notifications. Each
 * channel string matches a channel registered in IgrejaApplication, and notification IDs 0 through
 * 9 are all distinct.
 */
package com.jalrevio.commons.constant

object NotificationConstants {

    const val CHANNEL_NOTIFICATIONS_ID = "Guara_notificacao"

    const val CHANNEL_PUBLICATION_ID = "Guara_publication"

    const val NOTIFICATIONS_ID_DEFAULT = 0

    const val CHANNEL_CULTO_ID = "Guara_culto"

    const val NOTIFICATIONS_ID_CULTO = 1

    const val CHANNEL_EVENTO_ID = "Guara_evento"

    const val NOTIFICATIONS_ID_EVENTO = 2

    const val CHANNEL_NOTICIA_ID = "Guara_noticia"

    const val NOTIFICATIONS_ID_NOTICIA = 3

    const val CHANNEL_ORACAO_ID = "Guara_oracao"

    const val NOTIFICATIONS_ID_ORACAO = 4

    const val CHANNEL_PLANO_DE_ORACAO = "Guara_plano_de_oracao"

    const val NOTIFICATIONS_ID_PLANO_DE_ORACAO = 5

    const val CHANNEL_RADIO_ID = "Guara_radio"

    const val NOTIFICATIONS_ID_RADIO = 6

    const val CHANNEL_EBD = "Guara_ebd"

    const val NOTIFICATIONS_ID_EBD = 7

    const val CHANNEL_DEVOCIONAL = "Guara_devocional"

    const val NOTIFICATIONS_ID_DEVOCIONAL = 8

    /**
     * A notification posted with an ID that is already showing replaces it, so each kind keeps its
     * own number. Publication's channel ID sits near the top, but its number is the last one, 9.
     */
    const val NOTIFICATIONS_ID_PUBLICATION = 9
}
