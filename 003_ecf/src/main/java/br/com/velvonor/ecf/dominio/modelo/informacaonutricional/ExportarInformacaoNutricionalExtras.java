/*
 * Builds the extra nutrition text export and writes it to a file.
 * gerarArquivoExportacaoInformacoesNutricionaisExtras gathers the extras of every given
 * InformacaoNutricional and stores them in the shared list field. It then writes the output of
 * gerarExportacaoToledo to TXTINFO.TXT inside the given directory, reporting success or failure
 * through MessageHelper. Each output line is the parent code zero-padded to 6, then 100 spaces,
 * then the description right-padded to 56.
 */
package br.com.velvonor.ecf.dominio.modelo.informacaonutricional;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;

import com.google.common.collect.Lists;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class ExportarInformacaoNutricionalExtras {

    private Logger log = Logger.getLogger(ExportarInformacaoNutricionalExtras.class);

    private List<InformacaoNutricionalExtra> informacoesNutricionaisExtras;

    public ExportarInformacaoNutricionalExtras(List<InformacaoNutricionalExtra> informacoesNutricionaisExtras) {
        this.informacoesNutricionaisExtras = informacoesNutricionaisExtras;
    }

    /**
     * Leaves the list null, so gerarExportacaoToledo can only run after
     * gerarArquivoExportacaoInformacoesNutricionaisExtras has assigned extras.
     */
    public ExportarInformacaoNutricionalExtras() {
    }

    public void gerarArquivoExportacaoInformacoesNutricionaisExtras(String caminho,
            List<InformacaoNutricional> informacoesNutricionais) {

        List<InformacaoNutricionalExtra> infoNutricionaisExtras = Lists.newArrayList();
        for (InformacaoNutricional infoNutri : informacoesNutricionais) {
            if (!infoNutri.getInformacoesExtras().isEmpty()) {
                infoNutricionaisExtras.addAll(infoNutri.getInformacoesExtras());
            }
        }

        // With no extras at all, no file is created or touched and no message is shown.
        if (infoNutricionaisExtras.isEmpty()) {
            return;
        }
        
        // Must precede the write, because gerarExportacaoToledo reads this field rather than a
        // parameter.
        this.informacoesNutricionaisExtras = infoNutricionaisExtras;

        File file = new File(caminho + File.separator + "TXTINFO.TXT");
        // Opened in overwrite mode, so exporting again replaces the old content with the new one.
        try (FileWriter fileWriter = new FileWriter(file, false);
             BufferedWriter output = new BufferedWriter(fileWriter)) {
            output.write(gerarExportacaoToledo());
        } catch (IOException e) {
            MessageHelper.openErrorStatus("Não foi possível exportar os itens para o arquivo", e.getMessage());
            log.error("Erro ao exportar informações nutricionais extras dos produtos para arquivo da balança", e);
            // Returning here keeps the success message from following the error message.
            return;
        }

        MessageHelper.openInformation(
                "As Informações nutricionais extras foram exportados com sucesso para o arquvo: " + file.getPath());
    }

    public String gerarExportacaoToledo() {
        StringBuilder sb = new StringBuilder();

        for (InformacaoNutricionalExtra infoExtra : informacoesNutricionaisExtras) {
            sb.append(getCodigoInformacaoExtra(infoExtra))
                .append(getObservacao())
                .append(getInformacaoExtra(infoExtra))
                .append(System.lineSeparator());
        }

        return sb.toString();
    }

    private static String getCodigoInformacaoExtra(InformacaoNutricionalExtra infoExtra) {
        return FormatterHelper.preencherZeroEsquerda(infoExtra.getInformacaoNutricional().getCodigo().toString(), 6);
    }

    private static String getObservacao() {
        return StringUtils.rightPad("", 100, " ");
    }

    private static String getInformacaoExtra(InformacaoNutricionalExtra infoExtra) {
        // StringUtils.rightPad pads to 56 but does not shorten a longer description, so such a
        // line runs past the fixed width.
        return StringUtils.rightPad(infoExtra.getDescricao(), 56, " ");
    }

}
