/*
 * Maps each provider to the tag names of the code, the message and the correction in an error or
 * notice message, plus a namespace attribute string. For ISS_NET and EQUIPLANO the namespace is
 * empty.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.retornos;

public enum MensagemTagsRespostaEnum {

    ISS_NET("tc:Codigo", "tc:Mensagem", "tc:Correcao", ""),
    /**
     * This variant uses the ISS_NET names without the "tc:" prefix and carries a default-namespace
     * declaration in nameSpace. It covers responses whose message elements are unprefixed.
     */
    ISS_NET_NAMESPACE("Codigo", "Mensagem", "Correcao", "xmlns=\"http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd\""),
    EQUIPLANO("cdMensagem", "dsMensagem", "dsCorrecao", "");

    String codigo;
    String mensagem;
    String correcao;
    String nameSpace;

    MensagemTagsRespostaEnum(final String codigo, final String mensagem, final String correcao, final String nameSpace) {

        this.codigo = codigo;
        this.mensagem = mensagem;
        this.correcao = correcao;
        this.nameSpace = nameSpace;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getMensagem() {
        return mensagem;
    }

    public String getCorrecao() {
        return correcao;
    }

    public String getNameSpace() {
        return nameSpace;
    }

}
