/*
 * Gives the TecnoSpeed API base URL, port included, for the production and homologation
 * environments.
 */
package br.com.velvonor.emissornfse.shared.enums;

public enum UrlApiTecnoSpeedEnum {
    PRODUCAO("https://managersaas.tecnospeed.com.br:8081"),
    HOMOLOGACAO("https://managersaashom.tecnospeed.com.br:7071");

    private String url;

    UrlApiTecnoSpeedEnum(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
