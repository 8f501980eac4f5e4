/*
 * Turns a list of InformacaoNutricional into text, one line per item, by concatenating fixed-width
 * fields in a set order. Each line holds the literal "N", a code of width 6, the literal "0", the
 * portion quantity (3), the portion unit code, the household-measure whole part (2), the fraction
 * code and the measure code. Then come energy (4), carbohydrates (4), proteins, total, saturated
 * and trans fat and fiber (3 each), and sodium (5). Numeric fields go through
 * FormatterHelper.preencherZeroEsquerda with those widths, and enum-backed fields contribute their
 * getCodigo strings.
 */
package br.com.velvonor.ecf.dominio.modelo.informacaonutricional;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;

import java.util.List;

public class ExportarInformacaoNutricional {

    private List<InformacaoNutricional> informacoesNutricionais;

    public ExportarInformacaoNutricional(List<InformacaoNutricional> informacoesNutricionais) {
        this.informacoesNutricionais = informacoesNutricionais;
    }

    /**
     * The order of the chain fixes each column position, so reordering or inserting an append
     * shifts every later field. An empty list yields an empty string, and each line ends with the
     * platform line separator rather than a fixed newline.
     */
    public String gerarExportacaoToledo() {
        StringBuilder sb = new StringBuilder();

        for (InformacaoNutricional infoNutri : informacoesNutricionais) {
            sb.append(getIndicadorInformacaoNutricional())
                .append(getCodigoInformacaoNutricional(infoNutri))
                .append(getReservadoDaBalanca())
                .append(getQuantidadePorcao(infoNutri))
                .append(getUnidadePorcao(infoNutri))
                .append(getParteInteiraMedidaCaseira(infoNutri))
                .append(getParteDecimalMedidaCaseira(infoNutri))
                .append(getMedidaCaseira(infoNutri))
                .append(getValorCalorico(infoNutri))
                .append(getCarboidratos(infoNutri))
                .append(getProteinas(infoNutri))
                .append(getGorduraTotal(infoNutri))
                .append(getGorduraSaturada(infoNutri))
                .append(getGorduraTrans(infoNutri))
                .append(getFibraAlimentar(infoNutri))
                .append(getSodio(infoNutri))
                .append(System.lineSeparator());
        }

        return sb.toString();
    }

    private static String getIndicadorInformacaoNutricional() {
        return "N";
    }

    private static String getCodigoInformacaoNutricional(InformacaoNutricional infoNutri) {
        return FormatterHelper.preencherZeroEsquerda(infoNutri.getCodigo().toString(), 6);
    }

    private static String getReservadoDaBalanca() {
        return "0";
    }

    private static String getQuantidadePorcao(InformacaoNutricional infoNutri) {
        return FormatterHelper.preencherZeroEsquerda(infoNutri.getQuantidadePorcao().toString(), 3);
    }

    /**
     * Unit, fraction and measure fields are written as the enum code string without padding, so
     * their width is whatever getCodigo returns.
     */
    private static String getUnidadePorcao(InformacaoNutricional infoNutri) {
        return infoNutri.getUnidadePorcao().getCodigo();
    }

    private static String getParteInteiraMedidaCaseira(InformacaoNutricional infoNutri) {
        return FormatterHelper.preencherZeroEsquerda(infoNutri.getQuantidadeMedidaCaseira().toString(), 2);
    }

    private static String getParteDecimalMedidaCaseira(InformacaoNutricional infoNutri) {
        return infoNutri.getFracaoMedidaCaseira().getCodigo();
    }

    private static String getMedidaCaseira(InformacaoNutricional infoNutri) {
        return infoNutri.getMedidaCaseira().getCodigo();
    }

    private static String getValorCalorico(InformacaoNutricional infoNutri) {
        return FormatterHelper.preencherZeroEsquerda(infoNutri.getValorEnergetico().toString(), 4);
    }

    /**
     * toPlainString keeps the BigDecimal's own scale before the dot is dropped. So 12.5 becomes
     * "125" and then "0125", while 12.50 becomes "1250": the implied decimal places depend on the
     * stored scale.
     */
    private static String getCarboidratos(InformacaoNutricional infoNutri) {
        return FormatterHelper.preencherZeroEsquerda(infoNutri.getCarboidratos().toPlainString().replace(".", ""), 4);
    }

    private static String getProteinas(InformacaoNutricional infoNutri) {
        return FormatterHelper.preencherZeroEsquerda(infoNutri.getProteinas().toPlainString().replace(".", ""), 3);
    }

    private static String getGorduraTotal(InformacaoNutricional infoNutri) {
        return FormatterHelper.preencherZeroEsquerda(infoNutri.getGordurasTotais().toPlainString().replace(".", ""), 3);
    }

    private static String getGorduraSaturada(InformacaoNutricional infoNutri) {
        return FormatterHelper.preencherZeroEsquerda(infoNutri.getGordurasSaturadas().toPlainString().replace(".", ""), 3);
    }

    private static String getGorduraTrans(InformacaoNutricional infoNutri) {
        return FormatterHelper.preencherZeroEsquerda(infoNutri.getGordurasTrans().toPlainString().replace(".", ""), 3);
    }

    private static String getFibraAlimentar(InformacaoNutricional infoNutri) {
        return FormatterHelper.preencherZeroEsquerda(infoNutri.getFibraAlimentar().toPlainString().replace(".", ""), 3);
    }

    /**
     * Sodium, like energy, is padded from toString without removing a dot, here to width 5.
     */
    private static String getSodio(InformacaoNutricional infoNutri) {
        return FormatterHelper.preencherZeroEsquerda(infoNutri.getSodio().toString(), 5);
    }

}
