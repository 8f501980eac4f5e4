/*
 * Lists title kinds with two-digit, zero-padded codes returned by getCodigo: "01" to "32" without
 * gaps, plus "99" for OUTROS. For the first 32 constants the code equals ordinal() plus one, for
 * example ordinal 0 gives "01" for CH_CHEQUE. That relation breaks at the last constant, so code
 * that writes or reads a file should use getCodigo rather than the ordinal.
 */
package br.com.velvonor.remessaRetorno.common.enums;

public enum EspecieTituloEnum {

    CH_CHEQUE("01"),
    DM_DUPLICATA_MERCANTIL("02"),
    DMI_DUPLICATA_MERCANTIL_PARA_INDICACAO("03"),
    DS_DUPLICATA_DE_SERVICO("04"),
    DSI_DUPLICATA_DE_SERVICO_PARA_INDICACAO("05"),
    DR_DUPLICATA_RURAL("06"),
    LC_LETRA_DE_CAMBIO("07"),
    NCC_NOTA_DE_CREDITO_COMERCIAL("08"),
    NCE_NOTA_DE_CREDITO_A_EXPORTACAO("09"),
    NCI_NOTA_DE_CREDITO_INDUSTRIAL("10"),
    NCR_NOTA_DE_CREDITO_RURAL("11"),
    NP_NOTA_PROMISSORIA("12"),
    NPR_NOTA_PROMISSORIA_RURAL("13"),
    TM_TRIPLICATA_MERCANTIL("14"),
    TS_TRIPLICATA_DE_SERVICO("15"),
    NS_NOTA_DE_SEGURO("16"),
    RC_RECIBO("17"),
    FAT_FATURA("18"),
    ND_NOTA_DE_DEBITO("19"),
    AP_APOLICE_DE_SEGURO("20"),
    ME_MENSALIDADE_ESCOLAR("21"),
    PC_PARCELA_DE_CONSORCIO("22"),
    NF_NOTA_FISCAL("23"),
    DD_DOCUMENTO_DE_DIVIDA("24"),
    CEDULA_DE_PRODUTO_RURAL("25"),
    WARRANT("26"),
    DIVIDA_ATIVA_DE_ESTADO("27"),
    DIVIDA_ATIVA_DE_MUNICIPIO("28"),
    DIVIDA_ATIVA_DA_UNIAO("29"),
    ENCARGOS_CONDOMINIAIS("30"),
    CC_CARTAO_DE_CREDITO("31"),
    BDP_BOLETO_DE_PROPOSTA("32"),
    /**
     * OUTROS is the only constant outside the 01 to 32 run: its ordinal is 32, but its code is
     * "99".
     */
    OUTROS("99");

    private String codigo;

    EspecieTituloEnum(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigo() {
        return codigo;
    }

}
