/*
 * Maps each taxation type to the code that each of three providers uses for it, plus a
 * description. getCodigo picks the code by ProvedorNFSeEnum, because the same type has different
 * codes per provider: TRIBUTADO_OUTRO_MUNICIPIO is "2", "7" or "7".
 */
package br.com.velvonor.emissornfse.shared.enums;

public enum TipoTributacaoEnum {

    TRIBUTADO_MUNICIPIO("1","1","6","Tributado no município"),
    TRIBUTADO_OUTRO_MUNICIPIO("2","7","7","Tributado em outro município"),
    /**
     * Has no Equiplano or ISS.net code, so getCodigo returns null for those providers.
     */
    NAO_TRIBUTAVEL(null,null,"4","Não Tributável (Somente TecnoSpeed)"),
    /**
     * ISENTO and IMUNE share "3" for Equiplano and ISS.net and differ only in the TecnoSpeed code,
     * so those two codes alone can't tell them apart.
     */
    ISENTO("3","3","1","Isento"),
    IMUNE("3","3","2","Imune"),
    SUSPENSO_DECISAO_JUDICIAL("4","5","5","Supenso/Decisão Judicial");

    private String codigoEquiplano;
    private String codigoISSNet;
    private String codigoTecnoSpeed;
    private String descricao;

    TipoTributacaoEnum(String codigoEquiplano, String codigoISSNet, String codigoTecnoSpeed, String descricao) {
        this.codigoEquiplano = codigoEquiplano;
        this.codigoISSNet = codigoISSNet;
        this.codigoTecnoSpeed = codigoTecnoSpeed;
        this.descricao = descricao;
    }

    public String getCodigo(ProvedorNFSeEnum provedor) {

        // A null provider throws NullPointerException here.
        if(provedor.equals(ProvedorNFSeEnum.EQUIPLANO)){

            return codigoEquiplano;

        } else if(provedor.equals(ProvedorNFSeEnum.ISS_NET)){

            return codigoISSNet;

        } else if (provedor.equals(ProvedorNFSeEnum.TECNO_SPEED_API)) {

            return codigoTecnoSpeed;

        }

        // Any other provider gets null for every constant.
        return null;

    }

    public String getDescricao() {
        return descricao;
    }
}
