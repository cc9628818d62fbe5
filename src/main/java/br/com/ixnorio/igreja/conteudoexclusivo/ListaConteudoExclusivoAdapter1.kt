package br.com.ixnorio.igreja.conteudoexclusivo

// Default item callback for ListaConteudoExclusivoAdapter that does nothing
internal object ListaConteudoExclusivoAdapterNoOp : ((ConteudoExclusivo) -> Unit) {
    override fun invoke(conteudo: ConteudoExclusivo) {}
}
