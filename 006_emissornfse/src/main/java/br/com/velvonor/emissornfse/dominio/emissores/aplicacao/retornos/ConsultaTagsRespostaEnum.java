/*
 * Gives the response tag name for each NFS-e query field, per provider. The fields are NFS-e
 * number, authentication code, issue date, RPS number and RPS issuer. The ISS_NET names carry the
 * "tc:" prefix, while the EQUIPLANO names have none.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.retornos;

/**
 * Enum para gerenciamento das tags de resposta que são diferentes de acordo com o provedor de
 * servico.
 *
 */
public enum ConsultaTagsRespostaEnum {

    /**
     * ISS_NET uses "tc:Numero" for both numeroNfse and numeroRps. A search by tag name alone
     * therefore returns the same elements for both fields, and the caller must separate them by
     * their position in the response.
     */
    ISS_NET("tc:Numero", "tc:CodigoVerificacao", "tc:DataEmissao", "tc:Numero", "tc:Serie"),
    EQUIPLANO("nrNfse", "cdAutenticacao", "dtEmissaoNfs", "nrRps", "nrEmissorRps");

    String numeroNfse;
    String codigoAutenticacao;
    String dataEmissaoNfse;
    String numeroRps;
    String numeroEmissorRps;

    ConsultaTagsRespostaEnum(final String numeroNfse, final String codigoAutenticacao, final String dataEmissaoNfse, final String numeroRps, final String numeroEmissorRps) {

        this.numeroNfse = numeroNfse;
        this.codigoAutenticacao = codigoAutenticacao;
        this.dataEmissaoNfse = dataEmissaoNfse;
        this.numeroRps = numeroRps;
        this.numeroEmissorRps = numeroEmissorRps;
    }

    public String getNumeroNfse() {
        return numeroNfse;
    }

    public String getCodigoAutenticacao() {
        return codigoAutenticacao;
    }

    public String getDataEmissaoNfse() {
        return dataEmissaoNfse;
    }

    public String getNumeroRps() {
        return numeroRps;
    }

    public String getNumeroEmissorRps() {
        return numeroEmissorRps;
    }
}
