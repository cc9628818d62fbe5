package br.com.ixnorio.igreja.utils

class Constants {

    companion object {

        /**
         * Base of the church's admin API (Retrofit needs the trailing slash). The system property
         * igreja.siteUrl points it elsewhere (the stub server in runs and tests).
         */
        val SITE_URL: String = System.getProperty("igreja.siteUrl")
            ?: (com.jalrevio.ui.BuildConfig.domain + "/")

        /** Google Maps/Places key: none is shipped with these sources. */
        const val KEY_MAPS = ""

        // Codes of the menu items (ItemMenu.codigo) as the server sends them.
        const val MENU_DOACOES = "MENU_DOACOES"
        const val MENU_IGREJA = "MENU_IGREJA"
        const val MENU_BIBLIA = "MENU_BIBLIA"
        const val MENU_FACEBOOK = "MENU_FACEBOOK"
        const val MENU_INSTAGRAM = "MENU_INSTAGRAM"
        const val MENU_VELA = "MENU_VELA"
        const val MENU_CELULA = "MENU_CELULA"
        const val MENU_CULTO = "MENU_CULTO"
        const val MENU_AOVIVO = "MENU_AOVIVO"
        const val MENU_VIDEOS = "MENU_VIDEOS"
        const val MENU_EVENTOS = "MENU_EVENTOS"
        const val MENU_DEVOCIONAL = "MENU_DEVOCIONAL"
        const val MENU_MURAL = "MENU_MURAL"
        const val MENU_PLANO = "MENU_PLANO"
        const val MENU_RADIO = "MENU_RADIO"
        const val MENU_RADIO_MAANAIM = "MENU_RADIO_MAANAIM"
        const val MENU_MINISTERIOS = "MENU_MINISTERIOS"
        const val MENU_NOTICIAS = "MENU_NOTICIAS"
        const val MENU_PODCAST = "MENU_PODCAST"
        const val MENU_LOCAIS = "MENU_LOCAIS"
        const val MENU_WEB_BOOT = "MENU_WEB_BOOT"
        /** Prefix of a podcast item whose code carries the Anchor channel after it. */
        const val MENU_PODCAST_ANCHOR = "MENU_PODCAST_ANCHOR_"

        /** IgrejaInfo.codigoPlano of the light plan. */
        const val PLANO_LIGHT = "LIGHT"

        /** Modulo.codigo of the member card module. */
        const val MODULO_CARTERINHA_MEMBRO = "CARTEIRINHA_MEMBRO"

        // Payment method codes (Evento.metodosPagamento codigo, GatewayPagamento.codigoMetodoPagamento).
        const val METODO_CARTAO = "CARTAO"
        const val METODO_BOLETO = "BOLETO"
        const val METODO_PICPAY = "PICPAY"
        const val METODO_DINHEIRO = "DINHEIRO"
        const val METODO_TRANSFERENCIA = "TRANSFERENCIA"

        // Payment gateway ids (GatewayPagamento.idGatewayPagamento).
        const val GATEWAY_WIRECARD = 1
        const val GATEWAY_STRIPE = 2
        const val GATEWAY_CARDCONNECT = 3
    }
}
