/*
 * Prints or previews the sales slip for one AuxiliarVenda, with the layout chosen by the printer
 * type given at construction. execute reads the logged company's print parameters to decide
 * whether to ask the user, print straight to the configured print group, or preview. It then calls
 * the A4, 80mm or 58mm report. getParametros builds the report values from the same sale, the
 * company preferences and the print parameters, including the customer credit text from
 * getPagamentoCreditoClienteString.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.RelatoriosEnum;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.AuxiliarVendaViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import com.google.common.collect.Lists;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowAuxiliarVendaCommand extends VelvonorReportCommand {

	private Logger log = Logger.getLogger(getClass());

	private AuxiliarVenda av;
	private TipoImpressoraEnum impressora;
	/**
	 * Sent to the report only for the 80mm and 58mm layouts.
	 */
	private Integer senha;

	public ShowAuxiliarVendaCommand(final AuxiliarVenda auxiliarVenda, final TipoImpressoraEnum impressora, final Integer senha) {
		av = auxiliarVenda;
		this.impressora = impressora;
		this.senha = senha;
	}

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		List<AuxiliarVenda> list = new ArrayList<>();
		list.add(av);
		// Compared with the number of products: with 3 products and a value of 5 the last argument
		// of the question dialog is true, and with 5 or more products it is false.
		final int qtde = ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getQuantidadeItensFocoDialogImpressao();

		if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir()) {

			// Buttons are offered as print, view, cancel. The code treats 1000 as print and 1002
			// as cancel, and any other result, such as view, falls through to the preview.
			int opcao = MessageHelper.openQuestionCustom("O que deseja fazer?", "Imprimir", ImageEnum.ICONE_IMPRESSORA.getImage(), "Visualizar", ImageEnum.ICONE_RELATORIO.getImage(), "Cancelar",
					ImageEnum.ICONE_CANCELAR.getImage(), av.getProdutos().size() < qtde);

			// Se a opção escolhida for de imprimir
			if (opcao == 1000) {
				log.info("Mandando o comprovante de auxiliar de vendas na impressora salva nos parâmetros de impressão");
				// Switches the base command to the custom printer, using the auxiliary-sale print
				// group and print number from the parameters.
				setImpressoraPersonalizada(true);
				setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoAuxiliarVenda());
				setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberComprovanteAuxiliar());
			} else if (opcao == 1002) {
				return null;
			} // Se a opção escolhida for de visualizar não faz nada, imprime exibindo a tela do relatório
		} else if (isImprimirAutomaticamente()) {
			log.info("Mandando o comprovante de auxiliar de vendas na impressora salva nos parâmetros de impressão");
			setImpressoraPersonalizada(true);
			setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberComprovanteAuxiliar());
			if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoAuxiliarVenda() != null) {
				setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoAuxiliarVenda());
			}
		}
		// impressora must not be null here, as equals is called on it; any type other than A4 or
		// 80mm gets the 58mm layout.
		if (impressora.equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
			gerarRelatorio(RelatoriosEnum.AUXILIAR_VENDA);

		} else if (impressora.equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
			gerarRelatorioJrxml(RelatoriosEnum.AUXILIAR_VENDA_80MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftAuxiliarVenda(), null);

		} else {
			gerarRelatorioJrxml(RelatoriosEnum.AUXILIAR_VENDA_58MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftAuxiliarVenda(), null);
		}

		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<String, Object>();
		try {
			Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();

			// A4 takes the logo from ImageHelper, while the thermal layouts decode the preference
			// image bytes with ImageIO and also add the password.
			if (impressora.equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
				parametros.put("imagem", ImageHelper.getImagemLogo());
			} else {// para 80mm e 58mm
				if (pref.getImagem() != null) {
					ByteArrayInputStream baots = new ByteArrayInputStream(pref.getImagem());
					// ImageIO.read can throw IOException, which the catch below logs; values put
					// before the failure are still returned and the rest are missing.
					BufferedImage image = ImageIO.read(baots);
					parametros.put("Imagem", image);
				}
				parametros.put("senha", senha);
			}
			
			parametros.put("totalItens", av.getProdutos() != null ? av.getProdutos().size() : 0);
			parametros.put("agrupar", ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isAgruparComprovante());
			parametros.put("SUBREPORT_DIR", reportsPath());
			parametros.put("totalItens", av.getProdutos() != null ? av.getProdutos().size() : 0);
			parametros.put("agrupar", ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isAgruparComprovante());
			parametros.put("id", av.getId());
			parametros.put("mensagemCupom", pref.getMensagemCupom());
			parametros.put("parcelas", new AuxiliarVendaViewModel().getParcelasString(av));
			parametros.put("informacaoCredito", getPagamentoCreditoClienteString());
			parametros.put("imprimir_localizacao", PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirLocalizacaoAuxiliarDelivery());
			
			// Pending account values for the client are loaded only when the print parameters ask
			// for them; otherwise the key is present with a null value.
			if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isMostrarValoresPagarAuxiliarVenda()) {
				parametros.put("contasPagar", new AuxiliarVendaViewModel().buscarContasProvisionadaCliente(av));
			}else {
				parametros.put("contasPagar", null);
			}

		} catch (IOException e) {
			log.error("Erro ao buscar os parâmetros do relatório de auxiliar de vendas", e);
		}
		return parametros;
	}

	/**
	 * Adds one sentence per distinct client paid with CREDITOCLIENTE, giving the client's name and
	 * current credit balance, reached through the payment's outgoing credit movement.
	 * List.contains removes repeats, so two credit payments from one client give one sentence,
	 * while two clients give two sentences with no separator. Returns an empty string when no
	 * payment uses client credit.
	 */
	public String getPagamentoCreditoClienteString() {
		StringBuilder informacaoCredito = new StringBuilder();

		List<ClienteFornecedor> listaClientes = Lists.newArrayList();

		for (int i = 0; i < av.getFormasPagamento().size(); i++) {
			if (av.getFormasPagamento().get(i).getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
				ClienteFornecedor cliente = av.getFormasPagamento().get(i).getMovimentacaoCreditoSaida().getCreditoCliente().getClienteFornecedor();
				if (!listaClientes.contains(cliente)) {
					informacaoCredito.append("Saldo em crédito do cliente " + cliente.getNome() + " disponível: R$ " + cliente.getCreditoCliente().getValorCredito());
					listaClientes.add(cliente);
				}
			}
		}
		if (informacaoCredito.toString().length() == 0) {
			return "";
		}
		return informacaoCredito.toString();
	}

	// métodos GETTERS e SETTTERS

	public TipoImpressoraEnum getImpressora() {
		return impressora;
	}

	public void setImpressora(final TipoImpressoraEnum impressora) {
		this.impressora = impressora;
	}

}
