/*
 * Exports the products picked in a dialog to text files that Toledo or Filizola scales import, as
 * one fixed-width line per product. executeCommand gets the model and options from the dialog,
 * asks for a save location and then runs exactly one layout generator (Toledo MGV5 or MGV6, or
 * Filizola). For Toledo it can then write nutritional-information and tare files in the same
 * folder. All generators share the produtosList, dialog, output and fileWriter fields, so each new
 * file is opened only after the previous one is closed.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.TaraService;
import br.com.velvonor.ecf.aplicacao.viewmodel.InformacaoNutricionalViewModel;
import br.com.velvonor.ecf.dominio.modelo.Tara.ExportarTara;
import br.com.velvonor.ecf.dominio.modelo.Tara.Tara;
import br.com.velvonor.ecf.dominio.modelo.balanca.ModeloBalancaEnum;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.ExportarInformacaoNutricional;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.ExportarInformacaoNutricionalExtras;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.InformacaoNutricional;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.ExportacaoProdutoBalancaDialog;

import com.google.common.collect.Lists;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class ExportacaoProdutoBalancaCommand extends VelvonorCommand {


	private Logger log = Logger.getLogger(ExportacaoProdutoBalancaCommand.class);

	/**
	 * Set from the dialog in executeCommand and read by every generator. It is null until a run
	 * reaches that point.
	 */
	private List<Produto> produtosList;
	private ExportacaoProdutoBalancaDialog dialog;

	/**
	 * Reassigned by each file-writing method, which opens and closes its own pair. The main file
	 * is therefore closed before the nutritional and tare exports reuse these fields.
	 */
	private BufferedWriter output;
	private FileWriter fileWriter;


	@Override
	public void executeCommand() {
		dialog = new ExportacaoProdutoBalancaDialog();
		// Any result other than OK ends the command without touching the file system.
		if(dialog.open() == Window.OK){

			final ModeloBalancaEnum modelo = dialog.getModelo();

			produtosList = dialog.getProdutosList();

			// A null or empty selection stops here, before the save dialog opens, so no empty file
			// is created.
			if(produtosList == null || produtosList.isEmpty()){
	    		NotifierHelper.notifyErro("Ocorreu um erro", "Não foi informado nenhum produto para exportar");

				log.warn("A lista de produtos está vazia!");
	    		return;
	    	}

			try {

				final FileDialog fd = new FileDialog(ShellHelper.getModalShell(), SWT.SAVE);
	            fd.setText("Selecione o diretório para salvar o arquivo de exportação");
	            fd.setFilterExtensions(new String[] { "*.txt" });

	            // Only the suggested default name changes with the model. The user can still type
	            // another name.
	            fd.setFileName(modelo.equals(ModeloBalancaEnum.TOLEDO) ? "ITENSMGV.TXT" : "CADTXT.TXT");

	            fd.open();

	            // Work goes on only when the dialog returns a folder. The path is joined with "/"
	            // rather than File.separator.
	            if(!fd.getFilterPath().isEmpty()){
	            	final String caminhoEscolhido = fd.getFilterPath();
	            	final File file = new File(caminhoEscolhido + "/" + fd.getFileName());

	            	fileWriter = new FileWriter(file);
	            	output = new BufferedWriter(fileWriter);
	            	
	            	// At most one of the two generators runs. For a model that is neither Toledo
	            	// nor Filizola, the file is created empty and the success message is still
	            	// shown.
	            	if(modelo.equals(ModeloBalancaEnum.TOLEDO)) {
	            		gerarExportacaoToledo();

	            	}

	            	if(modelo.equals(ModeloBalancaEnum.FILIZOLA)) {
	            		gerarExportacaoFilizola();
	            	}

	    			// Closing the buffered writer flushes the lines. This must happen before the
	    			// extra exports below reassign output and fileWriter.
	    			output.close();
	    			fileWriter.close();

	                MessageHelper.openInformation("Os produtos foram exportados com sucesso para o arquvo: " + file.getPath());

	                // Extra files are written only for Toledo, after the main success message,
	                // into the same folder with fixed names.
	                if (modelo.equals(ModeloBalancaEnum.TOLEDO) && dialog.isInformacoesNutricionais())
	                	gerarExportacaoInformacaoNutricional(caminhoEscolhido);

	                if (modelo.equals(ModeloBalancaEnum.TOLEDO) && dialog.getGerarTxtTara())
	                	gerarExportacaoTara(caminhoEscolhido);
				}

			} catch (IOException e) {
				// An IOException from the main file or from either extra file lands here. The
				// files not yet written are then skipped.
				MessageHelper.openErrorStatus("Não foi possível exportar os itens para o arquivo", e.getMessage());
				log.error("Erro ao exportar produtos para arquivo da balança", e);

			}

		}
	}

	/**
	 * Only the exact string "Layout 2" selects MGV5. Any other version string selects MGV6.
	 */
	private void gerarExportacaoToledo() throws IOException {

		final String versao = this.dialog.getVersao();

		// se a versão do toledo for a 6
		if (!versao.equals("Layout 2"))
			exportacaoToledoMGV6();

		else
			exportacaoToledoMGV5();

	}

	/**
	 * Builds the whole file in memory and writes it in one call. MGV6 and Filizola instead write
	 * each line as it is built.
	 */
	private void exportacaoToledoMGV5() throws IOException {
		final StringBuilder sbArquivo = new StringBuilder();

		// Percorre a lista de produtos
		for (final Produto produto : this.produtosList) {

			sbArquivo.append(linhaToledoMGV5(produto));

		}

		output.write(sbArquivo.toString());

	}

	/**
	 * A null product gives an empty string, so it adds no line instead of failing.
	 */
	private String linhaToledoMGV5(final Produto produto) {
		if (produto == null)
			return "";

		// Fields in order: department, label type (1 when the commercial unit contains "UN",
		// otherwise 0), code, price, shelf-life days, description, 25-space auxiliary description,
		// extras code, parent-label count, 4-digit nutrition code, two print flags, supplier, then
		// zero fillers. Padding widens a value but never shortens it, so an over-long value shifts
		// every later field.
		final StringBuilder sbLinha = new StringBuilder();

		// Strips the comma and dot from the formatted price. If the formatter returns "12,50", the
		// result is "1250", which is then zero-filled to 6 as "001250".
		final String valor = FormatterHelper.formatarValorSemSimbolo(produto.getValorUnitarioComercial(), 2).replace(",", "").replace(".", "").replace("", "");
		// A description longer than 25 characters is cut to its first 24. One of exactly 25
		// characters is kept whole.
		final String descricao = (produto.getDescricao().length() > 25 ? produto.getDescricao().substring(0, 24) : produto.getDescricao());

		// Departamento
		sbLinha.append(FormatterHelper.preencherZeroEsquerda(produto.getDepartamento().getCodigo().toString(), 2));

		// Tipo de emissão da etiqueta (0 - Peso | 1 - Unidade)
		if (produto.getUnidadeComercial().toUpperCase().contains("UN"))
			sbLinha.append("1"); // Unidade
		else
			sbLinha.append("0"); // Peso

		// Código do produto
		if (dialog.isRemoverZerosCodInterno())
			sbLinha.append(FormatterHelper.preencherZeroEsquerda(Integer.valueOf(produto.getCodigoInterno()).toString(), 6));
		else
			sbLinha.append(FormatterHelper.preencherZeroEsquerda(produto.getCodigoInterno().toString(), 6));

		// Valor
		sbLinha.append(FormatterHelper.preencherZeroEsquerda(valor, 6));

		// Dias de validade
		if (produto.getMostrarValidadeProduto().equals(ExportacaoProdutoBalancaDialog.ImportarValidadeProdutoBalancaEnum.SIM)
				&&  produto.getDiaValidadeProduto() != null)
			sbLinha.append(FormatterHelper.preencherZeroEsquerda(produto.getDiaValidadeProduto().toString(), 3));

		else
			// Caso o dia de validade não foi informado
			sbLinha.append("000");

		// Descrição
		if (dialog.isRemoverCaracteresEspeciais())
			sbLinha.append(StringUtils.rightPad(FormatterHelper.normalizarString(descricao).replaceAll("[^A-Za-z0-9]", " "), 25, ""));
		else
			sbLinha.append(StringUtils.rightPad(descricao, 25, ""));

		// Descrição Auxiliar (Fixo 25 espaços)
		sbLinha.append(StringUtils.rightPad("", 25, " "));

		// Código Informações extras
		sbLinha.append(getCodigoInformacaoExtra(produto));

		// Número de Etiquetas PAI (Fixo 000)
		sbLinha.append(StringUtils.rightPad("", 3, "0"));

		// Código de Informações Nutricional
		sbLinha.append(getCodigoInformacaoNutricional(produto, 4));

		// Imprimir Data de Validade
		if (produto.getMostrarValidadeProduto().equals(ExportacaoProdutoBalancaDialog.ImportarValidadeProdutoBalancaEnum.SIM))
			sbLinha.append("1");
		else
			sbLinha.append("0");

		// Imprimir Data da Embalagem
		if (dialog.isImprimirDataEmbalagem())
			sbLinha.append("1");
		else
			sbLinha.append("0");

		// Código do Fornecedor
		if (produto.getCodigoFornecedor() != null) {
			// The supplier code is zero-filled to 4. When it is null, the field is filled from
			// "0".
			sbLinha.append(FormatterHelper.preencherZeroEsquerda(produto.getCodigoFornecedor(), 4));
		}else
			sbLinha.append(FormatterHelper.preencherZeroEsquerda("0", 4));

		// Descrição 2
		sbLinha.append(FormatterHelper.preencherZeroEsquerda("0", 12));

		// Descrição 3
		sbLinha.append(FormatterHelper.preencherZeroEsquerda("0", 11));

		// Série
		sbLinha.append(FormatterHelper.preencherZeroEsquerda("0", 3));

		// Each line ends with "\n" on every platform.
		sbLinha.append("\n");

		return sbLinha.toString();
	}

	/**
	 * Writes the longer MGV6 record for each product. Most fields are built with
	 * StringUtils.leftPad/rightPad, which add padding but never truncate.
	 */
	private void exportacaoToledoMGV6() throws IOException {

		// Percorre a lista de produtos
		for (final Produto produto : produtosList) {

			// The price digits are built the same way as in MGV5 and left-padded to 6.
			final String valor = FormatterHelper.formatarValorSemSimbolo(produto.getValorUnitarioComercial(), 2).replace(",", "").replace(".", "").replace("", "");
			// Uses the same 25/24 truncation rule as MGV5.
			final String descricao = (produto.getDescricao().length() > 25 ? produto.getDescricao().substring(0, 24) : produto.getDescricao());


			// With the remove-zeros option, the code is parsed with Integer.valueOf. "0000123456"
			// becomes "123456" and so fits 6 digits, while a non-numeric code throws
			// NumberFormatException, which the IOException handler does not catch. Shelf-life
			// days, supplier and tare code are left-padded with zeros to 3, 4 and 4, and an empty
			// string when unset gives all zeros.
			final StringBuilder sbLinha = new StringBuilder();
			// Departamento (2)
			sbLinha.append(StringUtils.leftPad(produto.getDepartamento().getCodigo().toString(), 2, "0"));

			// Tipo de emissão da etiqueta (0 - Peso | 1 - Unidade)
			sbLinha.append(produto.getUnidadeComercial().toUpperCase().contains("UN") ? "1"  : "0");

			// Código do produto (6)
			sbLinha.append(StringUtils.leftPad(dialog.isRemoverZerosCodInterno() ? Integer.valueOf(produto.getCodigoInterno()).toString() : produto.getCodigoInterno(), 6, "0"));

			// Valor (6)
			sbLinha.append(StringUtils.leftPad(valor, 6, "0"));

			// Dias de validade (3)
			sbLinha.append(
					StringUtils.leftPad(
					produto.getMostrarValidadeProduto().equals(ExportacaoProdutoBalancaDialog.ImportarValidadeProdutoBalancaEnum.SIM)
									?
									produto.getDiaValidadeProduto() != null ? produto.getDiaValidadeProduto().toString() : ""
									:
									""
						, 3, "0"));

			// Descrição (25)
			sbLinha.append(
					StringUtils.rightPad(dialog.isRemoverCaracteresEspeciais() ?
					FormatterHelper.normalizarString(descricao).replaceAll("[^A-Za-z0-9]", " ")
					: descricao
					,25, " "));

			// Descrição Auxiliar (Fixo 25 espaços)
			sbLinha.append(StringUtils.rightPad("", 25, " "));

			// Código Informações extras (6)
			sbLinha.append(getCodigoInformacaoExtra(produto));

			// Número de Etiquetas PAI (Fixo 0000)
			sbLinha.append(StringUtils.rightPad("", 4, "0"));

			// Código de Informações Nutricional (6)
			sbLinha.append(getCodigoInformacaoNutricional(produto, 6));

			// Imprimir Data de Validade
			sbLinha.append(produto.getMostrarValidadeProduto().equals(ExportacaoProdutoBalancaDialog.ImportarValidadeProdutoBalancaEnum.SIM) ? "1" : "0");

			// Imprimir Data da Embalagem
			sbLinha.append(dialog.isImprimirDataEmbalagem() ? "1" : "0");

			// Código do Fornecedor (4)
			sbLinha.append(StringUtils.leftPad(produto.getCodigoFornecedor() != null ? produto.getCodigoFornecedor() : "", 4, "0"));

			// Descrição 2
			sbLinha.append(StringUtils.rightPad("", 12, "0"));

			// Descrição 3
			sbLinha.append(StringUtils.rightPad("", 11, "0"));

			// Série
			sbLinha.append(StringUtils.rightPad("0", 1, ""));

			// Código da Tecla Memória
			sbLinha.append(StringUtils.rightPad("", 4, "0"));

			// Código da Tara
			sbLinha.append(StringUtils.leftPad((produto).getTara() != null ? produto.getTara().getCodigoInterno().toString() : "", 4, "0"));

			// Código de Informações Nutricionais 1
			sbLinha.append(StringUtils.leftPad("", 4, "0"));

			// Código de Informações Nutricionais 2
			sbLinha.append(StringUtils.leftPad("", 4, "0"));

			// Código de Informações Nutricionais 3
			sbLinha.append(StringUtils.leftPad("", 4, "0"));

			// Código de Informações Nutricionais 4
			sbLinha.append(StringUtils.leftPad("", 4, "0"));

			// Fixo
			sbLinha.append(StringUtils.leftPad("", 12, "0"));

			// Fixo
			sbLinha.append(StringUtils.leftPad("", 6, "0"));

			// The record is terminated with "\n".
			sbLinha.append("\n");

			// Written straight to the shared buffered writer, which executeCommand flushes by
			// closing it.
			output.write(sbLinha.toString());

		}

	}

	/**
	 * Filizola records hold only code (6), unit flag (1), description (22), price (7) and
	 * shelf-life days (3).
	 */
	private void gerarExportacaoFilizola() throws IOException {

		// Percorre a lista de produtos
		for (final Produto produto : produtosList) {

			final String valor = FormatterHelper.formatarValorSemSimbolo(produto.getValorUnitarioComercial(), 2).replace(",", "").replace(".", "").replace("", "");
			// A description longer than 22 characters is cut to its first 21.
			final String descricao = (produto.getDescricao().length() > 22 ? produto.getDescricao().substring(0, 21) : produto.getDescricao());


			// The unit flag prefers the measure unit's abbreviation and falls back to the
			// commercial-unit text. Either way it gives "U" when the text contains "UN" and "P"
			// otherwise.
			final StringBuilder sbLinha = new StringBuilder();

			// Código do produto (6)
			sbLinha.append(StringUtils.leftPad(dialog.isRemoverZerosCodInterno() ? Integer.valueOf(produto.getCodigoInterno()).toString() : produto.getCodigoInterno(), 6, "0"));

			// Unidade (1) (U - Unidade / P - Peso)
			sbLinha.append(
					produto.getUnidadeMedidaComercial() != null
					?
					produto.getUnidadeMedidaComercial().getSigla().toUpperCase().contains("UN") ? "U" : "P"
					:
					produto.getUnidadeComercial().toUpperCase().contains("UN") ? "U" : "P"
				);

			// Descrição (22)
			sbLinha.append(StringUtils.rightPad(dialog.isRemoverCaracteresEspeciais() ?
					FormatterHelper.normalizarString(descricao).replaceAll("[^A-Za-z0-9]", " ")
					: descricao, 22, " "));

			// Valor (7)
			sbLinha.append(StringUtils.leftPad(valor, 7, "0"));

			// Dias de validade (3)
			sbLinha.append(
					StringUtils.leftPad(
					produto.getMostrarValidadeProduto().equals(ExportacaoProdutoBalancaDialog.ImportarValidadeProdutoBalancaEnum.SIM)
									?
									produto.getDiaValidadeProduto() != null ? produto.getDiaValidadeProduto().toString() : ""
									:
									""
						, 3, "0"));

			// The record is terminated with "\n".
			sbLinha.append("\n");

			// Written directly to the shared writer, one product at a time.
			output.write(sbLinha.toString());

		}

	}

	/**
	 * Gera o código da informação nutricional do produto
	 * @param produto
	 * @param qtdeDigitos
	 * @return String
	 */

	private String getCodigoInformacaoNutricional(final Produto produto, final int qtdeDigitos){
		// Uses the product's own nutritional record only when the dialog option is on. Otherwise,
		// or with no record, the field is filled from "0" to qtdeDigitos: 4 for MGV5 and 6 for
		// MGV6.
		if(dialog.isInformacoesNutricionais()){
			final InformacaoNutricional codigoInfoNutricional = produto.getInformacaoNutricional();
			if(codigoInfoNutricional != null){
				return FormatterHelper.preencherZeroEsquerda(codigoInfoNutricional.getCodigo().toString(),qtdeDigitos);
			}
		}

		return FormatterHelper.preencherZeroEsquerda("0",qtdeDigitos);
	}

	/**
	 * Reuses the nutritional record's code, at width 6, as the extras code. This happens only when
	 * the option is on and the record has a non-empty extras list, otherwise the field is filled
	 * from "0".
	 */
	private String getCodigoInformacaoExtra(final Produto produto){
		if(dialog.isInformacoesNutricionais()){
			final InformacaoNutricional codigoInfoNutricional = produto.getInformacaoNutricional();
			if (codigoInfoNutricional != null && codigoInfoNutricional.getInformacoesExtras() != null && !codigoInfoNutricional.getInformacoesExtras().isEmpty()){
				return FormatterHelper.preencherZeroEsquerda(codigoInfoNutricional.getCodigo().toString(),6);
			}
		}

		return FormatterHelper.preencherZeroEsquerda("0",6);
	}

	/**
	 * Gerar Arquivo de exportação de Informações Nutricionais
	 * @param caminho
	 * @throws IOException
	 */
	private void gerarExportacaoInformacaoNutricional(String caminho) throws IOException{
		// Looks up each product's record through a view model rather than
		// produto.getInformacaoNutricional(). Products without one are left out.
		List<InformacaoNutricional> informacoesNutricionais = Lists.newArrayList();

		for (Produto produto : produtosList) {
			InformacaoNutricionalViewModel informacaoNutricionalVM = new InformacaoNutricionalViewModel();
			InformacaoNutricional info = informacaoNutricionalVM.findInformacaoNutricionalByProduto(produto);
			if(info != null)
				informacoesNutricionais.add(info);
		}

		// With no records at all, no file is written and no message is shown.
		if(informacoesNutricionais.isEmpty())
			return;

		// Fixed name in the chosen folder. An existing file with that name is overwritten.
		File file = new File(caminho + "/" + "INFNUTRI.TXT");

		// Reassigns the shared writer fields, which is safe only because the main export closed
		// its writers first.
		fileWriter = new FileWriter(file);
		output = new BufferedWriter(fileWriter);

		ExportarInformacaoNutricional exportarInformacaoNutricional = new ExportarInformacaoNutricional(informacoesNutricionais);

		output.write(exportarInformacaoNutricional.gerarExportacaoToledo());

		output.close();
		fileWriter.close();

        MessageHelper.openInformation("As Informações nutricionais foram exportados com sucesso para o arquvo: " + file.getPath());

        // The extras file is produced by another class from the same folder and list, after the
        // message above.
        new ExportarInformacaoNutricionalExtras().gerarArquivoExportacaoInformacoesNutricionaisExtras(caminho, informacoesNutricionais);
	}

	/**
	 * Gera arquivo de exportação das taras
	 * @param caminhoEscolhido
	 * @throws IOException
	 */
	private void gerarExportacaoTara(String caminhoEscolhido) throws IOException {
		// Exports every tare the service returns, not only those linked to the exported products.
		List<Tara> taras = new TaraService().findAll();

		// No tares means no file and no message.
		if(taras.isEmpty())
			return;

		// Fixed name in the chosen folder, overwritten if it already exists.
		File file = new File(caminhoEscolhido + "/" + "TARA.TXT");

		// Reuses the shared writer fields, just as the nutritional export does.
		fileWriter = new FileWriter(file);
		output = new BufferedWriter(fileWriter);

		ExportarTara exportarTara = new ExportarTara(taras);

		output.write(exportarTara.gerarExportacaoToledo());

		output.close();
		fileWriter.close();

        MessageHelper.openInformation("As taras foram exportados com sucesso para o arquvo: " + file.getPath());
	}

}
