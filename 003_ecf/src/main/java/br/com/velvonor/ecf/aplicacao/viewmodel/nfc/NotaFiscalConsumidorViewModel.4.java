package br.com.velvonor.ecf.aplicacao.viewmodel.nfc;

import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroNcmException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullTributacaoException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.nfe.ConstrutorJaxbAbstract;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalConsumidorService;
import br.com.velvonor.ecf.aplicacao.services.ParametroBeneficioFiscalService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.aplicacao.viewmodel.AdicionalProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ParcelaPagamentoNfc;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.AdicionalItemContaGourmetDialog;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class NotaFiscalConsumidorViewModel extends NotaFiscalConsumidorService {

   
   
    private Logger log = Logger.getLogger(getClass());


    public String getPagamentoTooltip(FormaPagamentoNFC forma) {
        if (forma.getParcelas() != null && !forma.getParcelas().isEmpty()) {
            StringBuilder msg = new StringBuilder("Nº Vecimento  Valor\n");
            for (ParcelaPagamentoNfc parcela : forma.getParcelas()) {
                msg.append(parcela.getTooltipText()).append("\n");
            }
            return msg.toString();
        }
        return null;
    }

    public void novaNota() {
        notaFiscalConsumidor = novaNotaFiscalConsumidor();
    }

    public NotaFiscalConsumidor novaNotaFiscalConsumidor() {
        Preferencia prefs = PreferenciaHelper.getPreferenciaEmpresaLogada();
        if (prefs == null) {
            NotifierHelper.notifyWarn("Atenção!", "Não encontrada as preferências da empresa");
            // Returns null when the company has no preferences, so novaNota can leave
            // notaFiscalConsumidor null.
            return null;
        }
        NotaFiscalConsumidor notaFiscalConsumidorNova = new NotaFiscalConsumidor();
        notaFiscalConsumidorNova.setCaixaAberto(CaixaHelper.getCaixaUsuarioLogado());
        notaFiscalConsumidorNova.setAmbiente(prefs.getAmbienteNfc().getCodigo());
        // A form of "normal" maps to emission type "1"; any other value maps to "9".
        notaFiscalConsumidorNova.setTipoEmissao(prefs.getFormaNfce().equals("normal") ? "1" : "9");
        notaFiscalConsumidorNova.setNatureza(prefs.getCfopPadraoNfc());
        notaFiscalConsumidorNova.setGrupo(prefs.getGrupoPadraoNfc());
        notaFiscalConsumidorNova.setDescricaoNatureza(prefs.getCfopPadraoNfc().getDescricaoShort());
        notaFiscalConsumidorNova.setSerie(prefs.getSerieNfc());
        notaFiscalConsumidorNova.setEmitente(new ClienteFornecedorService().find(EmpresaHelper.getEmpresaLogada().getCliFor().getId()));
        notaFiscalConsumidorNova.setEmpresa(EmpresaHelper.getEmpresaLogada());
        // The service fee is copied only when a rate is configured and its use on NFC-e is
        // enabled.
        if (prefs.getTaxaServicoVendas() != null && prefs.isUtilizarTaxaServicoNFCe()) {
            notaFiscalConsumidorNova.setTaxaServico(prefs.getTaxaServicoVendas());
        }
        if (UsuarioHelper.getUsuarioLogado().getFuncionario() != null) {
            notaFiscalConsumidorNova.setVendedorFuncionario(UsuarioHelper.getUsuarioLogado().getFuncionario());
        }
        return notaFiscalConsumidorNova;
    }

    public void adicionarItemNotaFiscalConsumidor(ItemNotaFiscalConsumidor item) {
        notaFiscalConsumidor.adicionarItem(item);
        arrumarPosicao();
    }

    public void atualizaTipoEmissao(String tipoEmissao) {
        notaFiscalConsumidor.setTipoEmissao(tipoEmissao);
        // The access key contains the emission type, so it is regenerated from the key without
        // check digit and saved whenever the type changes.
        notaFiscalConsumidor.setNumeroChaveAcesso(ConstrutorJaxbAbstract.gerarChaveDeAcesso(notaFiscalConsumidor.getChaveAcessoSemDV()));
        saveOrUpdate(notaFiscalConsumidor);
    }

    public void atualizarDataEmissao() {
        notaFiscalConsumidor.setDataEmissao(DateHelper.buscarDataHoraInternet());
    }
    
    public void buscarPreferenciasNota() {
    	
		// This runs in a background job, so the note's number is set asynchronously. Code that
		// reads the number right after this call may still see the starting number or an old
		// value.
		Job jobConsultaNota = new Job("Buscando ultimo número") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Buscando ultimo número emitido...", -1);
		        Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
		        notaFiscalConsumidor.setNatureza(pref.getCfopPadraoNfc());
		        notaFiscalConsumidor.setDescricaoNatureza(pref.getCfopPadraoNfc().getDescricaoShort());
		        notaFiscalConsumidor.setSerie(pref.getSerieNfc());
		        notaFiscalConsumidor.setNumero(pref.getNumInicialNfc());
		        notaFiscalConsumidor.getNomeDestinatario();
		        Long ultimaNota = getUltimaNotaFiscalConsumidor(notaFiscalConsumidor.getSerie(), notaFiscalConsumidor.getAmbiente());
		        if (ultimaNota != null) {
		            // The next number is the last issued number for this series and environment
		            // plus one, but never below the configured starting number. For example, last
		            // = 41 and start = 100 gives 100; last = 150 gives 151.
		            Long numeroNota = ultimaNota + 1;
		            if (numeroNota > pref.getNumInicialNfc()) {
		                notaFiscalConsumidor.setNumero(numeroNota);    
		            } else {
		                notaFiscalConsumidor.setNumero(pref.getNumInicialNfc());    
		            }
		        } else {
		            notaFiscalConsumidor.setNumero(pref.getNumInicialNfc());
		        }
				return Status.OK_STATUS;
			}		
		};
		// setUser(false) runs the job without a progress dialog in front of the user.
		jobConsultaNota.setUser(false);
		jobConsultaNota.schedule();
    }

    public ItemNotaFiscalConsumidor adicionarItemNota(Produto p, BigDecimal qtde, BigDecimal desconto,
    												  BigDecimal valorUnit, Produto kitProduto) throws Exception, NullParametroNcmException {
        return adicionarItemNota(p, qtde, desconto, BigDecimal.ZERO, BigDecimal.ZERO, valorUnit, kitProduto, false);
    }

    public ItemNotaFiscalConsumidor adicionarItemNota(Produto p, BigDecimal qtde, BigDecimal desconto, BigDecimal juros,
    												  BigDecimal taxaServico, BigDecimal valorUnit, Produto kitProduto,
                                                      boolean solicitarAdicionais) throws Exception, NullParametroNcmException {
        ItemNotaFiscalConsumidor itemNotaFiscal = new ItemNotaFiscalConsumidor();
        itemNotaFiscal = createOrUpdateItemNotaConsumidor(itemNotaFiscal, p, qtde, desconto, juros, taxaServico, valorUnit, kitProduto);
        // Add-ons are only offered when the caller asks for them and the company preference does
        // not hide them.
        if (solicitarAdicionais && !PreferenciaHelper.getPreferenciaEmpresaLogada().isNaoExibirAdicionaisProduto()) {
            buscarInserirAdicionaisAoProduto(itemNotaFiscal, false, false);
            // If the product requires an add-on and the user picked none (dialog cancelled or
            // empty selection), the item is dropped and null is returned. Callers must handle
            // null.
            if (itemNotaFiscal.getProduto().isObrigatorioInformarAdicional() && itemNotaFiscal.getAdicionais().isEmpty()) {
                return null;
            }
        }

        // Taxation is resolved from the product, the note's issue date and its nature of
        // operation, so the issue date and CFOP must be set on the note before items are added.
        AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVendaConsumidorFinal(
                itemNotaFiscal.getProduto(), itemNotaFiscal.getNotaFiscalConsumidor().getDataEmissao(),
                itemNotaFiscal.getNotaFiscalConsumidor().getNatureza());
        validarCfopSaida(trib, itemNotaFiscal);
        ImpostoHelper.setCstsAliquotasProduto(trib, itemNotaFiscal);
        verificarCestObrigatorio(itemNotaFiscal);
        // The IBPT approximate tax is set after CSTs and rates are applied, because it depends on
        // them. The note tax calculation then runs on the fully taxed item.
        itemNotaFiscal.setValorTotalTributacao(ImpostoHelper.calcularValorAproximadoImpostosIbpt(itemNotaFiscal));
        ImpostoHelper.calcularImpostoNota(itemNotaFiscal, null);
        setBeneficioFiscalSeAplicavel(itemNotaFiscal);

        // The item is appended only after every validation has passed. A thrown exception leaves
        // the note's item list unchanged.
        notaFiscalConsumidor.getItensNotaFiscalConsumidor().add(itemNotaFiscal);
        // Positions are renumbered 1..n in list order after every insert.
        arrumarPosicao();

        return itemNotaFiscal;
    }

    private void validarCfopSaida(AbstractTributacaoVenda trib, ItemNotaFiscalConsumidor itemNotaFiscal) throws ValidationException, NullTributacaoException {
        // A CFOP whose type is not "S" (saída) is rejected. A null CFOP passes, so products with
        // no CFOP in their taxation are let through.
        if (trib.getCfop() != null && !"S".equals(trib.getCfop().getTipoCfop().getEntradaSaida())) {
            throw new ValidationException("O CFOP do produto " + itemNotaFiscal.getDescricaoProduto() + " não é de saída", null);
        }
    }

    private void verificarCestObrigatorio(ItemNotaFiscalConsumidor itemNotaFiscal) throws Exception {
        // The CEST check only runs when the technical-note rule is switched on for this note;
        // otherwise a missing CEST is accepted.
        if (!NotaFiscalConsumidorService.isLiberadoNotaTecnica(itemNotaFiscal.getNotaFiscalConsumidor())) {
            return;
        }
        if (isCstRequerCest(itemNotaFiscal) && isCestInvalido(itemNotaFiscal)) {
            log.warn("Produto não possui CEST. Verifique o cadastro do produto!");
            ProdutoHelper.beepMensagem();
            // Throwing here stops adicionarItemNota before the item reaches the note's item list,
            // so an item that needs a CEST is never added without one.
            throw new Exception("Produto não possui CEST. Verifique o cadastro do produto!");
        }
    }

    private boolean isCstRequerCest(ItemNotaFiscalConsumidor itemNotaFiscal) {
        String cstIcmsCodigo = itemNotaFiscal.getCstIcms().getCodigo();
        // CST codes that always require a CEST; "90" and "900" require it only when the item
        // carries ICMS-ST above zero. Any other code returns false.
        if (!Arrays.asList(new String[]{"10", "30", "60", "70", "201", "202", "203", "500"}).contains(cstIcmsCodigo) &&
                (!Arrays.asList(new String[]{"90", "900"}).contains(cstIcmsCodigo) ||
                itemNotaFiscal.getValorIcmsST().compareTo(BigDecimal.ZERO) <= 0)) {
            return false;
        }
        return true;
    }

    private boolean isCestInvalido(ItemNotaFiscalConsumidor itemNotaFiscal) {
        String cest = itemNotaFiscal.getProduto().getCest();
        if (cest != null && !cest.isEmpty()) {
            return false;
        }
        return true;
    }

    private void setBeneficioFiscalSeAplicavel(ItemNotaFiscalConsumidor itemNotaFiscal) {
        // Simples Nacional companies skip this step, so the item's benefit code stays as it was.
        if (EmpresaHelper.isEmpresaSimplesNacional()) {
            return;
        }
        String codigoBeneficioFiscal = itemNotaFiscal.getProduto().getCodigoBeneficioFiscal();
        boolean permitido = new ParametroBeneficioFiscalService().isPermitidoBeneficioForCstIcms(codigoBeneficioFiscal,
                itemNotaFiscal.getCstIcms());
        // The product's benefit code is kept only when its parameters allow it for the item's ICMS
        // CST; otherwise it is cleared to null.
        itemNotaFiscal.setCodigoBeneficioFiscal(permitido ? codigoBeneficioFiscal : null);
    }

    private ItemNotaFiscalConsumidor createOrUpdateItemNotaConsumidor(ItemNotaFiscalConsumidor itemNotaFiscal, Produto p,
    																  BigDecimal qtde, BigDecimal desconto, BigDecimal juros,
                                                                      BigDecimal taxaServico, BigDecimal valorUnit, Produto kitProduto) throws Exception {
        try {
            itemNotaFiscal.setNotaFiscalConsumidor(notaFiscalConsumidor);
            itemNotaFiscal.setProduto(p);
            // The description is only set when empty, so items created elsewhere keep their text.
            // Kit components get the prefix "Kit[code] ".
            if (itemNotaFiscal.getDescricaoProduto() == null) {
            	itemNotaFiscal.setDescricaoProduto(kitProduto != null && kitProduto.isKitProduto() ? 
            			"Kit[" + kitProduto.getCodigoInterno() + "] " + p.getDescricao() :
            			p.getDescricao());
            }
            itemNotaFiscal.setInfAdicional(p.getInfAdicional());
            itemNotaFiscal.setQuantidade(qtde);
            itemNotaFiscal.setValorUnitario(valorUnit);
            itemNotaFiscal.setValorDesconto(desconto);
            // The deferred discount keeps any existing value and defaults to zero, so it is never
            // null.
            itemNotaFiscal.setValorDescontoPrazo(itemNotaFiscal.getValorDescontoPrazo() != null ? itemNotaFiscal.getValorDescontoPrazo() : BigDecimal.ZERO);
            itemNotaFiscal.setValorJuros(juros);
            itemNotaFiscal.setValorTaxaServico(taxaServico);
            // The deferred price falls back to the unit price when the product has none.
            itemNotaFiscal.setValorPrazo(p.getValorAPrazo() != null ? p.getValorAPrazo() : valorUnit);
            BigDecimal valorTotal = MoneyHelper.multiplicar(itemNotaFiscal.getValorUnitario(), itemNotaFiscal.getQuantidade());
            // The total is unit price times quantity, rounded to two places. For example, 3.335 ×
            // 2 = 6.67.
            itemNotaFiscal.setValorTotal(MoneyHelper.arredondarDuasCasas(valorTotal));
            return itemNotaFiscal;

        } catch (Exception e) {
            log.error(e.getMessage());
            throw e;
        }

    }

    public void buscarInserirAdicionaisAoProduto(ItemNotaFiscalConsumidor itemNotaFiscal, boolean alertaAdicionalDuplicado, boolean isTabOpcional) {
        List<AdicionalProduto> adicionais = new ProdutoService().findAllAdicionaisCom(itemNotaFiscal.getProduto());
        List<AdicionalProduto> opcionais = ProdutoHelper.getOpcionaisCom(itemNotaFiscal.getProduto());
        if (!adicionais.isEmpty() || !opcionais.isEmpty()) {
            AdicionalItemContaGourmetDialog dialog = new AdicionalItemContaGourmetDialog(itemNotaFiscal.getDescricaoProduto(),
                    itemNotaFiscal.getValorUnitario(), adicionais, opcionais, itemNotaFiscal.getProduto(), isTabOpcional);
            if (dialog.open() == 0) {
                List<AdicionalProduto> adicionaisSelecionados = dialog.getAdicionaisSelecionados();
                StringBuilder descricao = new StringBuilder();
                descricao.append(itemNotaFiscal.getDescricaoProduto());
                BigDecimal valorAcrescimo = BigDecimal.ZERO;
                for (AdicionalProduto adicional : adicionaisSelecionados) {
                    // Add-ons already on the item are re-added silently unless duplicate alerts
                    // are on. With alerts on, any answer other than 2 skips the add-on.
                    if (itemNotaFiscal.getAdicionais().contains(adicional)) {
                        if (alertaAdicionalDuplicado) {
                            if (MessageHelper.openQuestionYesNo("O adicional " + adicional.getDescricao().toUpperCase()
                                    + " já foi inserido anteriormente!\n"
                                    + "Deseja inseri-lo mesmo assim?") != 2) {
                                Logger.getLogger(getClass()).warn("O adicional já existe na lista e o usuário optou pro não inseri-lo novamente!");
                                continue;
                            }
                        }
                    }
                    descricao.append(" + ");
                    descricao.append(adicional.getDescricao());
                    // Add-on values are added only when this check fails and the add-on is not
                    // marked as having no value. Otherwise the add-on is attached at no cost.
                    if (!new AdicionalProdutoViewModel().validaAdicionalProduto(adicional, itemNotaFiscal.getProduto()) &&
                            !adicional.isSemValor()) {
                        valorAcrescimo = valorAcrescimo.add(adicional.getValor());
                    } else {
                        valorAcrescimo = valorAcrescimo.add(BigDecimal.ZERO);
                    }
                    itemNotaFiscal.getAdicionais().add(adicional);
                }
                // Extras are folded into the unit price, and the total is recomputed from the new
                // unit price. For example, 10.00 + 2.50 at quantity 2 gives 25.00.
                itemNotaFiscal.setValorUnitario(itemNotaFiscal.getValorUnitario().add(valorAcrescimo));
                BigDecimal valorTotal = MoneyHelper.multiplicar(itemNotaFiscal.getValorUnitario(), itemNotaFiscal.getQuantidade());
                itemNotaFiscal.setValorTotal(MoneyHelper.arredondarDuasCasas(valorTotal));
                // Descriptions longer than 110 characters are replaced by the previous description
                // plus " + ADICIONAIS" instead of listing every add-on.
                if (descricao.length() > 110) {
                	itemNotaFiscal.setDescricaoProduto(itemNotaFiscal.getDescricaoProduto() + " + ADICIONAIS");
                } else {
                	itemNotaFiscal.setDescricaoProduto(descricao.toString());
                }
            }
        }
    }

    public void removerAdicionalItem(ItemNotaFiscalConsumidor item) {
        AdicionalProduto adicionalRemover = DialogHelper.openSelecaoAdicionalProduto(item.getAdicionais());
        if (adicionalRemover == null) {
            return;
        }
        item.getAdicionais().remove(adicionalRemover);
        StringBuilder descricao = new StringBuilder();
        // The description is rebuilt from the product's base description, so a kit prefix or a " +
        // ADICIONAIS" suffix is lost on removal.
        descricao.append(item.getProduto().getDescricao());
        for (AdicionalProduto adicional : item.getAdicionais()) {
            descricao.append(" + ");
            descricao.append(adicional.getDescricao());
        }
        // The price falls by the removed add-on's full value whenever it is not marked as having
        // no value. This happens even if it was attached at no cost when inserted.
        if (!adicionalRemover.isSemValor()) {
            item.setValorUnitario(item.getValorUnitario().subtract(adicionalRemover.getValor()));
        }
        BigDecimal valorTotal = MoneyHelper.multiplicar(item.getValorUnitario(), item.getQuantidade());
        item.setValorTotal(MoneyHelper.arredondarDuasCasas(valorTotal));
        item.setDescricaoProduto(descricao.toString());
    }

    public void arrumarPosicao() {
        int i = 1;
        for (ItemNotaFiscalConsumidor itemNotaFiscal : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
            itemNotaFiscal.setPosicaoItem(i);
            i++;
        }
    }
    public List<NotaFiscalConsumidor> findNotasPorPeriodoStatus(Date dataInicial, Date dataFinal, String status) {
        // If any filter is null, all filters are dropped and an unfiltered search is run.
        if (dataInicial != null && dataFinal != null && status != null) {
            return findAllOptimized(dataInicial, dataFinal, status, null);
        } else {
            return findAllOptimized(null, null, null, null);
        }
    }

    public List<NotaFiscalConsumidor> findNotasPorPeriodo(Date dataInicial, Date dataFinal) {
        if (dataInicial != null && dataFinal != null) {
            return findAllOptimized(dataInicial, dataFinal, null, null);
        } else {
            return findAllOptimized(null, null, null, null);
        }
    }

    public List<NotaFiscalConsumidor> findNotasFiscaisProduto(Date dataInicial, Date dataFinal, Long IdProduto) {
        // A missing date or product id makes this search unfiltered rather than product-specific.
        if (dataInicial != null && dataFinal != null && IdProduto != null) {
            return findAllOptimized(dataInicial, dataFinal, null, IdProduto);
        } else {
            return findAllOptimized(null, null, null, null);
        }
    }
}
