package br.com.ixnorio.igreja.utils

/**
 * The church's chat bot page (menu MENU_WEB_BOOT): the page of the extra "url", as WebViewActivity
 * shows it.
 */
class WebViewBotActivity : WebViewActivity()
