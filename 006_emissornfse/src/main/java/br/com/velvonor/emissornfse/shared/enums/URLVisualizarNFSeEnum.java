/*
 * Holds, per provider code, the base URLs for viewing an issued NFS-e in the homologation and
 * production environments.
 */
package br.com.velvonor.emissornfse.shared.enums;

public enum URLVisualizarNFSeEnum {
    /**
     * Both URLs end with the aut= query parameter, so the caller appends its value. The
     * homologation URL differs only by the explicit port 9443.
     */
    EQUIPLANO("01","https://www.esnfs.com.br:9443/esenfs.view.logic?aut=","https://www.esnfs.com.br/esenfs.view.logic?aut=");

    private String codigo;
    private String urlHomologacao;
    private String urlProdutcao;

    URLVisualizarNFSeEnum(String codigo, String urlHomologacao, String urlProdutcao) {
        this.codigo = codigo;
        this.urlHomologacao = urlHomologacao;
        this.urlProdutcao = urlProdutcao;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getUrlHomologacao() {
        return urlHomologacao;
    }

    public String getUrlProdutcao() {
        return urlProdutcao;
    }
}
