/*
 * Validates and saves the product held in the inherited `produto` field, then writes the records
 * that go with a save. `salvarRegistro` runs `validarProduto`, which cleans up fields, checks
 * permission, uniqueness and business rules, and may assign a sequential internal code. It then
 * persists the product and creates stock, price, integration and expiry records. `validarProduto`
 * sets the shared `alteracao` flag, which `gerarMovimentacaoEstoque` later reads. The `pref` field
 * carries the sequential-code counter between `validarProduto` and `gerarCodigoSequencial`. Two
 * copy helpers build new `Produto` instances from an existing one.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ControleValidadeProdutoService;
import br.com.velvonor.ecf.aplicacao.services.EmpresaService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoIntegracaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoPrecoCompraProdutoService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoPrecoVendaProdutoService;
import br.com.velvonor.ecf.aplicacao.services.MovimentoEstoqueService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.validators.CodigoEanValidator;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoControle;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.ControleValidadeProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoCompraProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.Grade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.GradeProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoColuna;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoLinha;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ValorAtributoGrade;
import br.com.velvonor.ecf.dominio.modelo.produto.integracaoGtech.ProdutoIntegracaoGtech;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class ProdutoViewModel extends ProdutoService implements IViewModel {

	/**
	 * Preferences of the logged-in company, read once when the view model is built.
	 * `validarProduto` and `gerarCodigoSequencial` advance its sequential-code counter, and
	 * `validarProduto` saves it.
	 */
	private Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
	private Logger log = Logger.getLogger(this.getClass());
	/**
	 * True when the product already had an id during the last `validarProduto` run. While it is
	 * true, `gerarMovimentacaoEstoque` writes nothing. `setAlteracao` lets callers of
	 * `salvarSemValidar` set it without validating.
	 */
	protected boolean alteracao = false;

	@Override
	public IStatus salvarRegistro() {
		try {
			// `validarProduto` shows its own messages, so a failed validation just returns CANCEL
			// without touching the database.
			if(validarProduto().isOK()){
				// On an edit, the minimum quantity entered on the form is replaced by the stored
				// value before saving.
				if(produto.getId() != null)
					produto.setQuantidadeMinima(find(produto.getId()).getQuantidadeMinima());

				// The product is persisted before the dependent records below are written, so
				// those records refer to a saved product.
				saveOrUpdate();
				
				// Kit products get no stock movement, price history or integration history, but
				// expiry-control entries are still saved for them.
				if(getProduto().getKitProduto() == null) {
					gerarMovimentacaoEstoque();
					gerarHistoricoPreco();
					gerarHistoricoIntegracaoProduto();
				}
				gerarControleValidade();
				
				return Status.OK_STATUS;
			}
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar o produto", e);
			// Constraint names in the database error text are mapped to a friendlier duplicate
			// message; a null e.getMessage() falls through to the generic error.
			if(e.getMessage() != null && (e.getMessage().contains("idx_prod_unicidade") || e.getMessage().contains("idx_produto_ean_com")) ){
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o produto", "Já existe um produto com esse código interno ou EAN");
			}else{
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o produto", e.getMessage(), ExceptionHelper.getStackTrace(e));
			}
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Returns OK or CANCEL and never throws. Along the way it changes the product itself: company,
	 * trimmed description, code without spaces, fuel data, an initial purchase-history entry and
	 * the EAN-valid flag. It can also advance and save the preferences.
	 */
	public IStatus validarProduto(){
		try {
			// This only blocks editing of saved products; a user without edit permission can still
			// create new ones.
			if(!UsuarioHelper.getUsuarioLogado().getPapel().isEdicaoProduto() && produto.getId() != null) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Você não possui permissão para editar produtos!");
				return Status.CANCEL_STATUS;
			}
			
			// A missing company is filled with the logged-in company, reloaded through
			// `EmpresaService`.
			if(produto.getEmpresa() == null) {
				produto.setEmpresa(new EmpresaService().findEmpresa(EmpresaHelper.getEmpresaLogada().getId()));
			}
			
			// The description is trimmed before `validar` runs and before its length is measured.
			if(produto.getDescricao() != null && !produto.getDescricao().isEmpty()) {
				produto.setDescricao(produto.getDescricao().trim());
			}
			
			validar(produto);
			
			// The 120-character limit applies only when a fiscal-note module is installed.
			if(ModuloHelper.containsNotaFiscal() || ModuloHelper.containsNotaFiscalConsumidor()){
				if(produto.getDescricao().length() > 120)
					throw new ValidationException("A descrição não pode ultrapassar 120 caracteres", null);
			}

			// Spaces are removed anywhere in the code, not only at the ends; " 00 12 " becomes
			// "0012". This happens before the uniqueness and sequential-code checks, so they
			// compare the normalised code.
			produto.setCodigoInterno(produto.getCodigoInterno().replace(" ", "").trim());
			// Line breaks in the description become spaces, so "Arroz\nTipo 1" is stored as "Arroz
			// Tipo 1".
			produto.setDescricao(produto.getDescricao().replace("\n", " "));

			validarUnicidade();

			// Only new products are offered the sequential code.
			if(produto.getId() == null)
				verificarCodigoProduto();

			// Only a non-null NCM shorter than 8 characters is rejected here; longer values pass
			// this check.
			if(produto.getNcm() != null && produto.getNcm().length() < 8){
				String msgErro = "O NCM selecionado não é valido, o mesmo deve conter 8 dígitos.";
				throw new ValidationException(msgErro, Arrays.asList(msgErro));
			}

			// Fuel data is validated only for petroleum derivatives. For any other product it is
			// cleared, so stale fuel data is not saved.
			if(produto.isDerivadoPetroleo()) {
				validar(produto.getCombustivel());
			}
			else
				produto.setCombustivel(null);

			// A null profit percentage is accepted; only negative values are refused.
			if(produto.getPercentualLucro() != null && produto.getPercentualLucro().compareTo(BigDecimal.ZERO) < 0) {
				throw new ValidationException("O percentual de lucro não pode ser menor que zero.\n"
						+ "O valor de venda está menor do que o valor de compra do produto.\n"
						+ "Para salvar o produto, faça a correção das informações.", null);
			}
			
			// Medication products need lot quantity, manufacturing date and expiry date; the first
			// missing one is reported.
			if (produto.isProdutoMedicamento()) {
				if (produto.getQuantidadeLote() == null) {
					throw new ValidationException("A quantidade do lote deve ser preenchida.", null);
				}
				if (produto.getDataFabricacaoProdutoMedicamento() == null) {
					throw new ValidationException("A Data de Fabricação deve ser preenchida.", null);
				}
				if (produto.getDataValidadeProdutoMedicamento() == null) {
					throw new ValidationException("A Data de Validade deve ser preenchida.", null);
				}
			}

			// The minimum value must lie between zero and the sale price. With a sale price of
			// 10.00, a minimum of 12.00 hits the first error and -1.00 hits the second.
			if(produto.getValorMinimo() != null){
				if(produto.getValorMinimo().compareTo(produto.getValorUnitarioComercial()) > 0 )
					throw new ValidationException("O valor mínimo não pode ser maior que o valor de venda do produto.\n"
							+ "Corrija o valor mínimo ou a porcentagem de desconto máx.", null);

				if(produto.getValorMinimo().compareTo(BigDecimal.ZERO) < 0)
					throw new ValidationException("O valor mínimo não pode ser menor que zero.\n"
							+ "Corrija o valor mínimo ou a porcentagem de desconto máx.", null);
			}

			// When the code equals the padded counter (counter 42 with 6 digits gives "000042"),
			// `gerarCodigoSequencial` looks for the first free code from the counter up. The
			// counter is then moved one past it. Example: if "000042" is taken and "000043" is
			// free, the product gets "000043" and the counter becomes 44.
			if(produto.getCodigoInterno().equals(FormatterHelper.preencherZeroEsquerda(pref.getCodigoSequencialAtual().toString(), pref.getQtdDigitosGerador())) ) {
				gerarCodigoSequencial();
				pref.setCodigoSequencialAtual(pref.getCodigoSequencialAtual() + 1);
			}
			// The preferences are saved on every call that reaches this point, whether or not the
			// counter changed.
			new PreferenciaService().salvarPreferencia(pref);

			// The flag is reset first so a value left from an earlier product cannot carry over.
			alteracao = false;
			if(produto.getId() != null)
				alteracao = true;
			else if(produto.getHistoricoCompra() == null || produto.getHistoricoCompra().isEmpty()){
				HistoricoPrecoCompraProduto historico = new HistoricoPrecoCompraProduto();
				historico.setProduto(produto);
				historico.setData(DateHelper.zerarHoras(new Date()));
				historico.setEmpresa(produto.getEmpresa());
				if(produto.getValorCompra() == null)
					produto.setValorCompra(BigDecimal.ZERO);
				historico.setValorUnitario(produto.getValorCompra());
				produto.getHistoricoCompra().add(historico);
			}
			
			// The gas percentages are checked only when all three are set and at least one is
			// positive. Their sum must then be exactly 100; 60+30+10 passes and 60+30+5 fails.
			// `compareTo` ignores scale, so a sum of 100.00 also passes.
			if(produto.isDerivadoPetroleo() 
					&& produto.getCombustivel().getMargemGasDerivadoPetroleo() != null
					&& produto.getCombustivel().getMargemGasNaturalNatiocnal() != null
					&& produto.getCombustivel().getMargemGasNaturalInternacional() != null
					&& (produto.getCombustivel().getMargemGasDerivadoPetroleo().compareTo(BigDecimal.ZERO) > 0 
					|| produto.getCombustivel().getMargemGasNaturalNatiocnal().compareTo(BigDecimal.ZERO) > 0
					|| produto.getCombustivel().getMargemGasNaturalInternacional().compareTo(BigDecimal.ZERO) > 0)) {
				BigDecimal total = BigDecimal.ZERO;
				total = total.add(produto.getCombustivel().getMargemGasDerivadoPetroleo())
						.add(produto.getCombustivel().getMargemGasNaturalNatiocnal())
						.add(produto.getCombustivel().getMargemGasNaturalInternacional());
				
				if(total.compareTo(new BigDecimal(100)) != 0){
					throw new ValidationException("Somatorio dos percentual de gás deve ser igual a 100!", null);
				}
				
			}
			
			// An invalid EAN does not stop the save; the result is only stored in the product's
			// EAN-valid flag.
			produto.setEanValido(validarEanComercial(produto.getEanComercial()));
			
			return Status.OK_STATUS;
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar o produto", e);
			if(e.getMessage() != null && (e.getMessage().contains("idx_prod_unicidade") || e.getMessage().contains("idx_produto_ean_com")) ){
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o produto", "Já existe um produto com esse código interno ou EAN");
			}else if(e.getMessage() != null && e.getMessage().contains("idx_adicional_produto_unicidade")){
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o produto", "Inserido um adicional de produto já vinculado ao produto.\n Verifique a lista de adicionais!");
			}else{
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o produto", e.getMessage(), ExceptionHelper.getStackTrace(e));
			}
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * The preferences are loaded again into a local variable that shadows the field. The counter
	 * increment below changes only this local object, which this method does not save.
	 */
	private void verificarCodigoProduto() {
		Preferencia pref = new PreferenciaService().findPreferencia(EmpresaHelper.getEmpresaLogada());
		// The user is asked only when sequential generation is on and the typed code differs from
		// the padded counter.
		if(pref != null && pref.getGerarCodigoSequencial() && !produto.getCodigoInterno().equals(FormatterHelper.preencherZeroEsquerda(pref.getCodigoSequencialAtual().toString(), pref.getQtdDigitosGerador()))){
			int opcao = MessageHelper.openQuestionYesNo("O código " + produto.getCodigoInterno() + 
					" difere do código sequencial.\n Deseja utilizar o código sequencial "+FormatterHelper.preencherZeroEsquerda(pref.getCodigoSequencialAtual().toString(), pref.getQtdDigitosGerador())+"?");
			// A return value of YES_ID is treated as the confirming answer, the same as in
			// reativarRegistro.
			if(opcao == IDialogConstants.YES_ID){
				// `String.format("%06d", 42)` gives "000042"; the width comes from the configured
				// number of digits.
				produto.setCodigoInterno(String.format("%0" + pref.getQtdDigitosGerador() + "d", pref.getCodigoSequencialAtual()));
				pref.setCodigoSequencialAtual(pref.getCodigoSequencialAtual() + 1);
			}
		}
	}

	/**
	 * Only a product that was new at validation time gets a stock entry. It uses the minimum
	 * quantity as the amount, the time from `DateHelper.buscarDataHoraInternet` and the type "EM".
	 */
	private void gerarMovimentacaoEstoque(){
		if(!alteracao)
			new MovimentoEstoqueService().gerarMovimentacaoEstoque(null, produto, produto.getQuantidadeMinima(), DateHelper.buscarDataHoraInternet(), "Cadastro do produto", "EM");
	}

	/**
	 * Only purchase-history entries without an id are saved, so entries already stored are not
	 * inserted again on later saves. A sales-price history entry is requested on every call.
	 */
	private void gerarHistoricoPreco(){
		if(produto.getHistoricoCompra() != null && !produto.getHistoricoCompra().isEmpty()){
			HistoricoPrecoCompraProdutoService service = new HistoricoPrecoCompraProdutoService();
			for (HistoricoPrecoCompraProduto hist : produto.getHistoricoCompra()) {
				if(hist.getId() == null)
					service.salvar(hist);
			}
		}
		HistoricoPrecoVendaProdutoService hppvps = new HistoricoPrecoVendaProdutoService();
		hppvps.gerarNovoHistoricoPrecoVenda(produto);
	}

	/**
	 * Same pattern as the purchase history: only expiry entries without an id are saved.
	 */
	private void gerarControleValidade(){
		if(produto.getControleValidade() != null && !produto.getControleValidade().isEmpty()){
			ControleValidadeProdutoService cvps = new ControleValidadeProdutoService();
			for (ControleValidadeProduto validade : produto.getControleValidade()) {
				if(validade.getId() == null)
					cvps.salvar(validade);
			}	
		}
	}
	
	/**
	 * Skips validation, the kit check and the integration history. The stock movement depends on
	 * whatever `alteracao` holds, so callers set it first with `setAlteracao`.
	 */
	public IStatus salvarSemValidar(){
		try {
			saveOrUpdate();
			gerarMovimentacaoEstoque();
			gerarHistoricoPreco();
			gerarControleValidade();
			log.info("Produto salvo com sucesso.");
			return Status.OK_STATUS;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar o produto", e);
			if(e.getMessage() != null && (e.getMessage().contains("idx_prod_unicidade") || e.getMessage().contains("idx_produto_ean_com")) ){
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o produto", "Já existe um produto com esse código interno ou EAN");
			}else{
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o produto", e.getMessage(), ExceptionHelper.getStackTrace(e));
			}
			return Status.CANCEL_STATUS;
		}
	}
	
	@Override
	public IStatus excluirDesativarRegistro() {
		// The deactivation date is set on the entity before the inherited `delete` receives it.
		// Any exception from `delete` reaches the caller, since nothing here catches it.
		produto.setDataDesativacao(new Date());
		delete();
		log.info("Produto desativado com sucesso");
		return Status.OK_STATUS;
	}
	
	@Override
	public IStatus reativarRegistro() {
		int opcao = MessageHelper.openQuestionYesNo(getMensagemReativarRegistro());
		// Any answer other than YES_ID cancels reactivation; a confirmed one goes through full
		// validation again.
		if(opcao != IDialogConstants.YES_ID) return Status.CANCEL_STATUS;
		// The product is changed in memory before `salvarRegistro`. If validation then fails, it
		// stays marked active and undated in memory, but nothing is saved.
		produto.setDataDesativacao(null);
		produto.setAtivo(true);
		return salvarRegistro();
	}
	
	public boolean isAlterado() {
		return alteracao;
	}
	
	@Override
	public boolean isDesativado() {
		return !produto.isAtivo();
	}

	/**
	 * The checks run in this order and stop at the first failure: internal code, then EAN, then
	 * manufacturer code.
	 */
	public void validarUnicidade() throws ValidationException {
		validarUnicidadeCodigoInterno();
		validarUnicidadeEanComercial();
		validarUnicidadeCodigoFabricante();
	}

	public void validarUnicidadeEanComercial() throws ValidationException {
		String ean = produto.getEanComercial();
		// The stored copy is used to skip the lookup when the EAN has not changed, so an edit that
		// keeps the same EAN is never rejected here.
		Produto p = new ProdutoService().find(this.produto.getId());
		if( !StringUtils.isEmpty(ean) && !ean.equals(p != null ? p.getEanComercial() : null)){
			// A product found with the same id as this one is the product itself, so it does not
			// count as a duplicate.
			if(findByEan(ean, null) != null && !findByEan(ean, null ).getId().equals(produto.getId()))
				throw new ValidationException("Já existe um produto com esse EAN. Verifique!", null);
		}
	}
	
	/**
	 * Returns only the result of `CodigoEanValidator.isValid` for the given string.
	 */
	public boolean validarEanComercial(String ean){
		CodigoEanValidator ev = new CodigoEanValidator();
		return ev.isValid(ean);
	}
	
	public void validarUnicidadeCodigoInterno() throws ValidationException{
		String codigoInterno = produto.getCodigoInterno();
		Produto p = new ProdutoService().find(this.produto.getId());
		// As with the EAN, an unchanged code skips the lookup. An empty code is not checked for
		// uniqueness.
		if( !StringUtils.isEmpty(codigoInterno) && !produto.getCodigoInterno().equals(p != null ? p.getCodigoInterno() : null)){
			if(findByCodigoInterno(codigoInterno) != null && !findByCodigoInterno(codigoInterno).getId().equals(produto.getId())){
				// The message tells a clash with a kit apart from a clash with a plain product.
				if(findByCodigoInterno(codigoInterno).isKitProduto())
					throw new ValidationException("Já existe um kit de produto com esse código interno. Verifique!", null);
				else
					throw new ValidationException("Já existe um produto com esse código interno. Verifique!", null);
			}
		}
	}

	public void validarUnicidadeCodigoFabricante() throws ValidationException{
		String codigoFabricante = produto.getCodigoFabricante();
		Produto p = new ProdutoService().find(this.produto.getId());
		if( !StringUtils.isEmpty(codigoFabricante)){
			if(!codigoFabricante.equals(p != null ? p.getCodigoFabricante() : null)){
				if(findByCodigoFabricante(codigoFabricante) != null && !findByCodigoFabricante(codigoFabricante).getId().equals(produto.getId()))
					throw new ValidationException("Já existe um produto com esse código do fabricante. Verifique!", null);
			}
		}else{
			if(produto.isUsarCodFabricante())
				throw new ValidationException("Você precisa inserir um código do fabricante se deseja utilizá-lo na emissão das notas", null);
		}
	}

	public void gerarCodigoSequencial() {
		// This guard asks the helper again instead of reading the `pref` field.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada() == null) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Não foi encontrada as preferências da empresa logada");
			return;
		}

		// It only acts for new products when sequential generation is on. The loop raises the
		// counter until a formatted code has no product. The counter is not saved here;
		// `validarProduto` saves it afterwards.
		if(pref.getGerarCodigoSequencial() && produto.getId() == null){
			while(true){
				if(findByCodigoInterno(String.format("%0" + (pref.getQtdDigitosGerador()) + "d", pref.getCodigoSequencialAtual())) == null){
					produto.setCodigoInterno(String.format("%0" + (pref.getQtdDigitosGerador()) + "d", pref.getCodigoSequencialAtual(), false));
					break;
				}else {
					pref.setCodigoSequencialAtual(pref.getCodigoSequencialAtual() + 1);
				}
			}
		}
	}

	/**
	 * Copies a chosen subset of fields into a fresh, unsaved product. Internal code, manufacturer
	 * code, histories and id are not set, so the duplicate needs its own code before it can pass
	 * the uniqueness checks.
	 */
	public Produto duplicarProduto(Produto oldProduto){
		Produto newProduto = new Produto();
		newProduto.setAtivo(oldProduto.isAtivo());
		newProduto.setCodigoFornecedor(oldProduto.getCodigoFornecedor());
		newProduto.setUnidadeMedidaComercial(oldProduto.getUnidadeMedidaComercial());
		newProduto.setCombustivel(oldProduto.getCombustivel());
		newProduto.setDepartamento(oldProduto.getDepartamento());
		newProduto.setDerivadoPetroleo(oldProduto.isDerivadoPetroleo());
		newProduto.setDescricao(oldProduto.getDescricao());
		newProduto.setDiaValidadeProduto(oldProduto.getDiaValidadeProduto());
		newProduto.setEanComercial(oldProduto.getEanComercial());
		newProduto.setEanTributado(oldProduto.getEanTributado());
		newProduto.setEmpresa(oldProduto.getEmpresa());
		newProduto.setInfAdicional(oldProduto.getInfAdicional());
		newProduto.setNcm(oldProduto.getNcm());
		newProduto.setOrigemMercadoria(oldProduto.getOrigemMercadoria());
		newProduto.setPesoBruto(oldProduto.getPesoBruto());
		newProduto.setPesoLiquido(oldProduto.getPesoLiquido());
		newProduto.setQuantidadeMinima(oldProduto.getQuantidadeMinima());
		newProduto.setQuantidadeTributacao(oldProduto.getQuantidadeTributacao());
		newProduto.setUnidadeComercial(oldProduto.getUnidadeComercial());
		newProduto.setUnidadeTributado(oldProduto.getUnidadeTributado());
		newProduto.setUsarCstsNcms(oldProduto.isUsarCstsNcms());
		newProduto.setValorUnitarioComercial(oldProduto.getValorUnitarioComercial());
		newProduto.setValorUnitarioTributado(oldProduto.getValorUnitarioTributado());
		newProduto.setValorCompra(oldProduto.getValorCompra());
		newProduto.setMargemLucroFixa(oldProduto.getMargemLucroFixa());
		newProduto.setMargemLucroDesejado(oldProduto.getMargemLucroDesejado());
		newProduto.setValorSugerido(oldProduto.getValorSugerido());
		newProduto.setDescontoMaximo(oldProduto.getDescontoMaximo());
		newProduto.setCest(oldProduto.getCest());
		newProduto.setPercentualLucro(oldProduto.getPercentualLucro());
		newProduto.setValorMinimo(oldProduto.getValorMinimo());
		newProduto.setEstoqueMinimo(oldProduto.getEstoqueMinimo());
		newProduto.setMargemComissao(oldProduto.getMargemComissao());
		newProduto.setCodigoBeneficioFiscal(oldProduto.getCodigoBeneficioFiscal());
		
		// These associations are copied only when present; otherwise the new product keeps its own
		// default.
		if(oldProduto.getMarca() != null)
			newProduto.setMarca(oldProduto.getMarca());
		if(oldProduto.getDepartamento() != null)
			newProduto.setDepartamento(oldProduto.getDepartamento());
		if(oldProduto.getSubdepartamento() != null)
			newProduto.setSubdepartamento(oldProduto.getSubdepartamento());
		if(oldProduto.getValorAPrazo() != null)
			newProduto.setValorAPrazo(oldProduto.getValorAPrazo());
		return newProduto;
	}

	/**
	 * Lets callers choose the stock-movement behaviour before `salvarSemValidar`, which does not
	 * run validation to set it.
	 */
	public void setAlteracao(boolean b) {
		this.alteracao  = b;
	}

	/**
	 * Wraps the add-on in a control entry linked to this product. A repeated add-on surfaces as
	 * the add-on uniqueness constraint message handled in `validarProduto`.
	 */
	public void adicionarAdicionalControle(AdicionalProduto adicional) {
		AdicionalProdutoControle adicionalControle = new AdicionalProdutoControle();
		adicionalControle.setAdicional(adicional);
		adicionalControle.setProduto(produto);
		produto.adicionarAdicionais(adicionalControle);
	}

	/**
	 * Gives the product a new, unsaved grid of the grade: one row per row value and, in each row,
	 * one zero-quantity cell per column value, coded like the rows added by AtributoGradeViewModel.
	 */
	public void criarGradeProduto(Grade grade) {
		GradeProduto gradeProduto = new GradeProduto();
		gradeProduto.setGrade(grade);
		gradeProduto.setProduto(produto);
		gradeProduto.setProdutoOrigem(produto);
		for (ValorAtributoGrade atributoLinha : grade.getAtributoLinha().getValores()) {
			ItemGradeProdutoLinha itemLinha = new ItemGradeProdutoLinha();
			itemLinha.setAtributoLinha(atributoLinha);
			itemLinha.setGradeProduto(gradeProduto);
			itemLinha.setPosicao(atributoLinha.getPosicao());
			for (ValorAtributoGrade atributoColuna : grade.getAtributoColuna().getValores()) {
				ItemGradeProdutoColuna itemColuna = new ItemGradeProdutoColuna();
				itemColuna.setAtributoColuna(atributoColuna);
				itemColuna.setQuantidade(BigDecimal.ZERO);
				itemColuna.setItemGradeLinha(itemLinha);
				itemColuna.setProduto(produto);
				itemColuna.setPosicao(atributoColuna.getPosicao());
				// The cell code is the row position and then the column position, each padded to 3
				// digits; row 2, column 15 gives "002015".
				itemColuna.setCodigo(FormatterHelper.preencherZeroEsquerda(itemLinha.getPosicao().toString(), 3)
						.concat(FormatterHelper.preencherZeroEsquerda(itemColuna.getPosicao().toString(), 3)));
				itemLinha.adicionarItemGradeColuna(itemColuna);
			}
			gradeProduto.adicionarItemLinha(itemLinha);
		}
		produto.setGradeProduto(gradeProduto);
	}

	public BigDecimal getEstoqueReservado(){
		return getQuantidadeEstoqueReservado(this.getProduto());
	}

	/**
	 * An integration history entry is created only when the product is linked to an integration
	 * record.
	 */
	private void gerarHistoricoIntegracaoProduto() {
		if(this.produto.getProdIntegracao() != null){
			new HistoricoIntegracaoProdutoService().criarHistoricoProduto(this.produto.getProdIntegracao());
		}
	}
	
	/**
	 * Description, NCM and EAN are overwritten from the integration record even when empty.
	 * Department, brand and unit are replaced only when the record has a non-blank text, resolved
	 * by description through their own view models. The image is copied only if a link exists and
	 * the user confirms.
	 */
	public void atualizarInformacoesProdutoIntegracao(ProdutoIntegracaoGtech prodIntegracao) {
		getProduto().setDescricao(prodIntegracao.getDescricao());
		getProduto().setNcm(prodIntegracao.getNcm());
		getProduto().setEanComercial(prodIntegracao.getEan());
		getProduto().setEanValido(validarEanComercial(prodIntegracao.getEan()));		
		
		if(!StringUtils.isBlank(prodIntegracao.getDepartamento()))
			getProduto().setDepartamento(new DepartamentoViewModel().verificarCadastrarDepartamentoByDescricao(prodIntegracao.getDepartamento()));
		if(!StringUtils.isBlank(prodIntegracao.getMarca()))
			getProduto().setMarca(new MarcaViewModel().verificarCadastrarMarcaByDescricao(prodIntegracao.getMarca()));
		if(!StringUtils.isBlank(prodIntegracao.getUnidade()))
			getProduto().setUnidadeMedidaComercial(new UnidadeMedidaViewModel().verificarUnidadeMedidaByDescricao(prodIntegracao.getUnidade()));
		
		getProduto().setProdIntegracao(prodIntegracao);
		
		if(prodIntegracao.getImagemlink() != null && MessageHelper.openConfirm("O produto possui imagem. Deseja importa-lá?"))
			getProduto().setImagemProduto(prodIntegracao.getImagemBytes());
	}

	/**
	 * Static field-by-field copy that, unlike `duplicarProduto`, also carries the internal code,
	 * manufacturer code, EAN-valid flag and image. The id is never set, so the copy is unsaved.
	 */
	public static Produto copy(Produto produto) {
		Produto copia = new Produto();
		copia.setAtivo(produto.isAtivo());
		copia.setCest(produto.getCest());
		copia.setCnpjFabricante(produto.getCnpjFabricante());
		copia.setCodigoBeneficioFiscal(produto.getCodigoBeneficioFiscal());
		copia.setCodigoFabricante(produto.getCodigoFabricante());
		copia.setCodigoInterno(produto.getCodigoInterno());
		copia.setDepartamento(produto.getDepartamento());
		copia.setDerivadoPetroleo(produto.isDerivadoPetroleo());
		copia.setDescontoMaximo(produto.getDescontoMaximo());
		copia.setDescricao(produto.getDescricao());
		copia.setDiaValidadeProduto(produto.getDiaValidadeProduto());
		copia.setEanComercial(produto.getEanComercial());
		copia.setEanTributado(produto.getEanTributado());
		copia.setEanValido(produto.isEanValido());
		copia.setEmpresa(produto.getEmpresa());
		copia.setEstoqueMinimo(produto.getEstoqueMinimo());
		copia.setExportaBalanca(produto.isExportaBalanca());
		copia.setFatorConversao(produto.getFatorConversao());
		copia.setGrupoImpressaoDesativado(produto.isGrupoImpressaoDesativado());
		copia.setImagemProduto(produto.getImagemProduto());
		copia.setInfAdicional(produto.getInfAdicional());
		copia.setLocalizacao(produto.getLocalizacao());
		copia.setMarca(produto.getMarca());
		copia.setMargemLucroFixa(produto.getMargemLucroFixa());
		copia.setMostrarValidadeProduto(produto.getMostrarValidadeProduto());
		copia.setNcm(produto.getNcm());
		copia.setNumeroExcecao(produto.getNumeroExcecao());
		copia.setOrigemMercadoria(produto.getOrigemMercadoria());
		copia.setPercentualLucro(produto.getPercentualLucro());
		copia.setPesoBruto(produto.getPesoBruto());
		copia.setPesoLiquido(produto.getPesoLiquido());
		copia.setProducaoPropriaSujeitaIpi(produto.getProducaoPropriaSujeitaIpi());
		copia.setProdutoNaoComercial(produto.isProdutoNaoComercial());
		copia.setQuantidadeMinima(produto.getQuantidadeMinima());
		copia.setQuantidadeReservada(produto.getQuantidadeReservada());
		copia.setQuantidadeTributacao(produto.getQuantidadeTributacao());
		copia.setSubdepartamento(produto.getSubdepartamento());
		copia.setTara(produto.getTara());
		copia.setTributacaoDiferenciada(produto.isTributacaoDiferenciada());
		copia.setUnidadeComercial(produto.getUnidadeComercial());
		copia.setUnidadeMedidaComercial(produto.getUnidadeMedidaComercial());
		copia.setUnidadeTributado(produto.getUnidadeTributado());
		copia.setUsarCodFabricante(produto.isUsarCodFabricante());
		copia.setUsarCstsNcms(produto.isUsarCstsNcms());
		copia.setUtilizaBalanca(produto.isUtilizaBalanca());
		copia.setValorAPrazo(produto.getValorAPrazo());
		copia.setValorCompra(produto.getValorCompra());
		copia.setValorCustoNotaEntrada(produto.getValorCustoNotaEntrada());
		copia.setValorMinimo(produto.getValorMinimo());
		copia.setValorSugerido(produto.getValorSugerido());
		copia.setValorUnitarioComercial(produto.getValorUnitarioComercial());
		copia.setValorUnitarioTributado(produto.getValorUnitarioTributado());
		return copia;
	}
}
