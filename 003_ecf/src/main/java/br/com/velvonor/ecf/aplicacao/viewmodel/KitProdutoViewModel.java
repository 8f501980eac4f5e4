/*
 * Screen layer for product kits. It inherits validation and persistence from KitProdutoService and
 * works on the inherited modelo. salvarRegistro and validarKit turn every failure into a dialog
 * and a CANCEL_STATUS instead of throwing. reativarRegistro asks the user first and then goes
 * through salvarRegistro. When a product's price changes, atualizarValorkits reprices each kit
 * that uses it, recomputes the kit totals and saves the kit. novoKitProduto builds the Produto
 * that stands for a kit, with neutral default fiscal and price fields.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.KitProdutoService;
import br.com.velvonor.ecf.aplicacao.services.UnidadeMedidaService;
import br.com.velvonor.ecf.dominio.modelo.produto.ItemKitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.KitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.ExportacaoProdutoBalancaDialog;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class KitProdutoViewModel extends KitProdutoService implements IViewModel {

	private Logger log = Logger.getLogger(getClass());

	public KitProdutoViewModel() {
		super();
	}

	@Override
	public IStatus salvarRegistro() {
		try {
			// A ValidationException from the inherited checks or from the blank check below ends
			// in the validation dialog, not in the generic error path.
			this.validar(this.modelo);
			
			// isBlank rejects null, "" and whitespace-only text, so a description of "   " is
			// refused here even if validar accepted it.
			if(StringUtils.isBlank(this.modelo.getDescricao())) {
				throw new ValidationException("A descrição não pode conter apenas espaços", null);
			}
			
			salvar();
			log.info("Kit de produto salva com sucesso.");
			return Status.OK_STATUS;
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar o kit de produto", e);
			// A duplicate code is recognised by the unique index name plus "already exists" in the
			// message and gets a short message; any other error shows the full stack trace. The
			// null check guards exceptions that carry no message.
			if(e.getMessage() != null && e.getMessage().contains("idx_unicidade_codigo_marca") && e.getMessage().contains("already exists")){				
				MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar o kit de produto.","Já existe um kit de produto cadastrado com o código informado!");
			}else {				
				MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar o kit de produto.", ExceptionHelper.getStackTrace(e), e.getLocalizedMessage());
			}
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Runs the inherited checks and then the price rule. With valorItens 100, a valorKit of 90 or
	 * 100 passes and 110 is rejected; compareTo ignores scale, so 100.0 and 100.00 count as equal.
	 * A non-KitProduto argument fails the cast and lands in the generic catch.
	 */
	public IStatus validarKit(Object obj) {
		try {
		
			super.validar(obj);
			
			if (((KitProduto) obj).getValorKit().compareTo(((KitProduto) obj).getValorItens()) > 0)
				throw new ValidationException("O valor total do kit não pode ser superior ao valor total dos itens", null);
			
			return Status.OK_STATUS;
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar o kit de produto", e);
			if(e.getMessage() != null && e.getMessage().contains("idx_unicidade_codigo_marca") && e.getMessage().contains("already exists")){				
				MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar o kit de produto.","Já existe um kit de produto cadastrado com o código informado!");
			}else {				
				MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar o kit de produto.", ExceptionHelper.getStackTrace(e), e.getLocalizedMessage());
			}
			return Status.CANCEL_STATUS;
		}
	}

	@Override
	public IStatus excluirDesativarRegistro() {
		// There is no confirmation and no try here: it returns OK once remover returns, and any
		// exception reaches the caller.
		remover();
		log.info("Kit de produto desativada com sucesso");
		return Status.OK_STATUS;
	}

	public Produto novoKitProduto(KitProduto kitproduto) {
		Produto produto = new Produto();
		ProdutoViewModel viewModelProduto = new ProdutoViewModel();
		/** Object refarente kit de produto */
		produto.setKitProduto(kitproduto);
		produto.setAtivo(true);
		produto.setCest(null);
		produto.setCnpjFabricante(null);
		produto.setCodigoBeneficioFiscal(null);
		produto.setCodigoFabricante(null);
		// setProduto comes first so that the helper view model holds this product when
		// gerarCodigoSequencial runs.
		viewModelProduto.setProduto(produto);
		viewModelProduto.gerarCodigoSequencial();
		produto.setDepartamento(null);
		produto.setDerivadoPetroleo(false);
		produto.setDescontoMaximo(BigDecimal.ZERO);
		produto.setDescricao(null);
		produto.setDiaValidadeProduto(null);
		produto.setEanComercial(null);
		produto.setEanTributado(null);
		produto.setEanValido(true);
		produto.setEmpresa(EmpresaHelper.getEmpresaLogada());
		produto.setEstoqueMinimo(null);
		produto.setExportaBalanca(false);
		produto.setFatorConversao(null);
		produto.setGrupoImpressaoDesativado(false);
		produto.setImagemProduto(null);
		produto.setInfAdicional(null);
		produto.setLocalizacao(null);
		produto.setMarca(null);
		produto.setMargemLucroFixa(BigDecimal.ZERO);
		produto.setMostrarValidadeProduto(ExportacaoProdutoBalancaDialog.ImportarValidadeProdutoBalancaEnum.NAO);
		produto.setNcm("00000000");
		produto.setNumeroExcecao(null);
		produto.setOrigemMercadoria(null);
		produto.setPercentualLucro(BigDecimal.ZERO);
		produto.setPesoBruto(BigDecimal.ZERO);
		produto.setPesoLiquido(null);
		produto.setProducaoPropriaSujeitaIpi(false);
		produto.setProdutoNaoComercial(false);
		produto.setQuantidadeMinima(BigDecimal.ONE);
		produto.setQuantidadeReservada(BigDecimal.ZERO);
		produto.setQuantidadeTributacao(BigDecimal.ZERO);
		produto.setSubdepartamento(null);
		produto.setTara(null);
		produto.setTributacaoDiferenciada(false);
		produto.setUnidadeComercial("UN");
		// The unit is looked up by the sigla set one line above, so setUnidadeComercial must stay
		// before this call.
		produto.setUnidadeMedidaComercial(new UnidadeMedidaService().findBySigla(produto.getUnidadeComercial()));
		produto.setUnidadeTributado("UN");
		produto.setUsarCodFabricante(false);
		produto.setUsarCstsNcms(false);
		produto.setUtilizaBalanca(false);
		produto.setValorAPrazo(BigDecimal.ZERO);
		produto.setValorCompra(BigDecimal.ZERO);
		produto.setValorCustoNotaEntrada(BigDecimal.ZERO);
		produto.setValorMinimo(BigDecimal.ZERO);
		produto.setValorSugerido(BigDecimal.ZERO);
		produto.setValorUnitarioComercial(BigDecimal.ZERO);
		produto.setValorUnitarioTributado(BigDecimal.ZERO);
		return produto;
	}

	@Override
	public IStatus reativarRegistro() {
		// Any answer other than YES, including closing the dialog, cancels before modelo is
		// touched.
		if (MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) != IDialogConstants.YES_ID)
			return Status.CANCEL_STATUS;

		modelo.setAtivo(true);
		// Reactivation reuses the full save path. If that save fails, CANCEL_STATUS is returned
		// but modelo keeps ativo true in memory.
		return salvarRegistro();
	}

	@Override
	public boolean isDesativado() {
		return !modelo.isAtivo();
	}
	
	/**
	 * Kits are saved one at a time. If one save throws, the loop stops, and the kits before it
	 * stay saved with new totals.
	 */
	public void atualizarValorkits(List<KitProduto> kits, Produto produto) {
		for (KitProduto kit : kits) {
			atualizaTotalKit(kit, produto);
			salvar(kit);
		}
	}
	
	/**
	 * Items of the given product get its current unit price, and their valor is price × quantity −
	 * discount. All other items keep their stored values. Example: a matching item with quantity
	 * 2, new price 15 and discount 3 gives 27. Adding a second item worth 10 with no discount
	 * gives valorKit 37, desconto 3 and valorItens 2×15+10 = 40.
	 */
	public void atualizaTotalKit(KitProduto kitProduto,Produto produto) {
		BigDecimal totalKit = BigDecimal.ZERO;
		BigDecimal totalDesconto = BigDecimal.ZERO;
		BigDecimal totalOriginal = BigDecimal.ZERO;
		for (ItemKitProduto item : kitProduto.getItemKit()) {
			// The match relies on Produto.equals.
			if(item.getProduto().equals(produto)) {
				item.setValorProduto(produto.getValorUnitarioComercial());
				item.setValor(item.getValorProduto().multiply(item.getQuantidade()).subtract(item.getDesconto()));
			}
			
			totalDesconto = totalDesconto.add(item.getDesconto());
			totalKit = totalKit.add(item.getValor());
			// valorItens adds up the pre-discount value, which validarKit compares against
			// valorKit.
			totalOriginal = totalOriginal.add(item.getQuantidade().multiply(item.getValorProduto()));
		}
		kitProduto.setValorKit(totalKit);
		kitProduto.setDesconto(totalDesconto);
		kitProduto.setValorItens(totalOriginal);
		// The kit's own product is sold at the discounted total.
		kitProduto.getProduto().setValorUnitarioComercial(totalKit);
	}
}
