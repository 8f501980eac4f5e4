/*
 * Writes a semicolon-separated file with one line per item of the authorized invoices issued
 * between two dates chosen in a dialog. executeCommand queries the invoices, asks for a save
 * location and passes each item through itemNfeToString before writing it with CSVHelper.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.CSVHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.telas.dialogs.ExportacaoReceituarioDialog;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class ExportacaoReceituarioCommand extends VelvonorCommand
{
    private static Logger log = Logger.getLogger(ExportacaoReceituarioCommand.class);

    @Override
    @SneakyThrows
    public void executeCommand() {

        final ExportacaoReceituarioDialog  prrc = new ExportacaoReceituarioDialog(ShellHelper.getActiveShell());
        if (prrc.open() == Window.OK) {
            Date dataInicial = prrc.getDataInicial();
            Date dataFinal = prrc.getDataFinal();

            final NotaFiscalViewModel nfeVM = new NotaFiscalViewModel();
            // Only invoices with the "autorizadas" status inside the chosen date range are
            // exported.
            List<NotaFiscal> notas = nfeVM.findNotasPorPeriodoStatus(dataInicial, dataFinal, "autorizadas");

            final FileDialog fd = new FileDialog(ShellHelper.getModalShell(), SWT.SAVE);
            fd.setText("Selecione o diretório para salvar o arquivo de exportação");
            fd.setFilterExtensions(new String[] { "*.csv" });

            fd.setFileName("RECEITUARIOS.CSV");

            // SWT returns null when the dialog is cancelled, and then nothing is written.
            if (fd.open() == null) {
                return;
            }

            File file = new File(fd.getFilterPath() + File.separator + fd.getFileName());
            // Try-with-resources closes the writer even when a write fails.
            try (final FileWriter writer = new FileWriter(file);) {

                for(NotaFiscal nfe : notas){
                    for(ItemNotaFiscal item : nfe.getItensNotaFiscal()) {
                        // Every item gets a writeLine call, including items that gave an empty
                        // field list.
                        CSVHelper.writeLine(writer, itemNfeToString(item), ';');
                    }
                }

                writer.flush();
                MessageHelper.openInformation("Receituários exportados com sucesso!");

            }
            catch (IOException e) {
                log.error("Ocorreu um erro ao exportar receituario", e);
                NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao exportar o receituario");
            }
        }
    }

    private List<String> itemNfeToString(ItemNotaFiscal item)
    {
        // An empty list is returned when the seller has no linked employee or the item has no
        // additional observations.
        if ((item.getNotaFiscal().getVendedor().getFuncionario() == null) || (item.getObservacoesAdicionais() == null)) {
            return Lists.newArrayList();
        }

        List<String> stringNota = Lists.newArrayList();
        stringNota.add("V");
        stringNota.add(item.getObservacoesAdicionais());
        stringNota.add(item.getNotaFiscal().getVendedor().getFuncionario().getCpf());
        stringNota.add(item.getNotaFiscal().getNotaFiscalId().getNumero().toString());
        stringNota.add(item.getNotaFiscal().getNotaFiscalId().getSerie().toString());
        stringNota.add(item.getNotaFiscal().getEmpresa().getMunicipio().getEstado().getSigla());
        // Formats the date in the JVM's default locale, so the text varies between machines.
        stringNota.add(DateFormat.getDateInstance().format(item.getNotaFiscal().getDataEmissao()));
        stringNota.add(item.getNotaFiscal().getEmpresa().getCnpj());

        // Locale.US forces a dot separator and three decimals, so 2.5 is written as "2.500".
        DecimalFormat decimalFormat = (DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
        decimalFormat.applyPattern("#0.000");

        // The quantity field carries its own trailing ";" on top of the delimiter CSVHelper adds.
        stringNota.add(decimalFormat.format(item.getQuantidade()) + ";");

        return stringNota;
    }
}
