/*
 * Holds one return message read from the elements codigo, mensagem and correcao, in that order,
 * matched by field name. Unlike the provider model's class of the same simple name, it has
 * accessors and no required flags, so any of the three may be null.
 */
package br.com.velvonor.emissornfse.shared.retorno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Mensagem de retorno do provedor: código, mensagem e correção sugerida.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcMensagemRetorno", propOrder = { "codigo", "mensagem", "correcao" })
public class TcMensagemRetorno {

    protected String codigo;
    protected String mensagem;
    protected String correcao;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String value) {
        this.codigo = value;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String value) {
        this.mensagem = value;
    }

    public String getCorrecao() {
        return correcao;
    }

    public void setCorrecao(String value) {
        this.correcao = value;
    }
}
