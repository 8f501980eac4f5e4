package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ConfiguracaoException;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.notaReferenciada.ChaveAcessoReferenciada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.notaReferenciada.NotaProdutorRuralReferenciada;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.ItemKitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.KitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.telas.dialogs.AdicionarEditarItemNotaDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmitirNfeEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroProdutoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametrosNCMEditorInput;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Editor for composing a fiscal note (NotaFiscal). It keeps the note inside a NotaFiscalViewModel
 * and mirrors recipient, carrier, CFOP and item data into the widgets.
 */
public class NotaFiscalEditor extends VelvonorEditor {

    private static Logger log = Logger.getLogger(NotaFiscalEditor.class);

    private Long origemOrdemServico;
    private NotaFiscalViewModel viewModel = new NotaFiscalViewModel();

    private Text txtNomeRazaoSocial;
    private Text txtCpfCnpj;
    private Text txtEndereco;
    private Text txtBairro;
    private Text txtCep;
    private Text txtCidade;
    private Text txtUf;
    private Text txtInscEstadual;
    private Text txtCfop;
    private Text txtRazaoSocialTransp;
    private Text txtCnpjTransp;
    private Text txtEnderecoTransp;
    private Text txtMunicipioTransp;
    private Text txtUfTransp;
    private Text txtInscTransp;
    private TabFolder tabFolder;
    private Date dataEmissao;

    private Text txtDescCfop;
    private DateChooserComboAdapter dtEmissao;
    private TableViewer tvProdutos;

    private DataBindingContext bindingContext;
    private ComboViewer cvTipoOperacao;
    public ComboViewer cvTipoTaxa;

    private TableViewer tvNfProdutorRural;
    private Text txtSuframaDestinatario;
    private TableViewer tvChavesAcessoReferenciado;

    private boolean firstTime = true;

    /**
     * Fetches the issue date from an internet time source in a background Job, then applies it to
     * the widget and the note in a UIJob. The network call stays off the UI thread, and only the
     * UI thread touches the SWT widgets.
     */
    private void setTimeEmissao() {
        try {
            Job job = new Job("Data de emissão") {

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        monitor.beginTask("Comunicando com o servidor de data", IProgressMonitor.UNKNOWN);
                        // This field is written by the worker thread and read by the UIJob. The
                        // read happens only after the job-done event has fired.
                        dataEmissao = DateHelper.buscarDataHoraInternet();
                        return org.eclipse.core.runtime.Status.OK_STATUS;
                    } catch (Exception e) {
                        log.error(e.getMessage());
                        return MessageHelper.createErrorStatus(e.getLocalizedMessage());
                    } finally {
                        monitor.done();
                    }
                }
            };
            // The listener is added after schedule(). Eclipse Jobs still deliver done() to a
            // listener added after the job has finished, so the UI update is not lost.
            job.schedule();
            job.addJobChangeListener(new JobChangeAdapter() {
                public void done(IJobChangeEvent event) {
                    UIJob ui = new UIJob("Alterando") {

                        @Override
                        public IStatus runInUIThread(IProgressMonitor monitor) {
                            // Sem resposta do servidor de data, utiliza a data local
                            if (dataEmissao == null) {
                                dataEmissao = new Date();
                            }
                            Calendar data = Calendar.getInstance();
                            data.setTime(dataEmissao);
                            // The editor may have been closed while the date request was pending.
                            // Touching a disposed widget would throw, so the update is skipped.
                            if (dtEmissao.isDisposed()) {
                                return org.eclipse.core.runtime.Status.OK_STATUS;
                            }
                            dtEmissao.setData(dataEmissao);
                            viewModel.getNotaFiscal().setDataEmissao(dataEmissao);
                            return org.eclipse.core.runtime.Status.OK_STATUS;
                        }
                    };
                    ui.schedule();
                }
            });
        } catch (Exception e) {
            // This catch covers only failures while creating or scheduling the jobs. Errors inside
            // the fetch take the null-date path in the UIJob instead.
            log.warn("Erro ao gravar a data da Nota Fiscal, utilizando a data local.", e);
            viewModel.getNotaFiscal().setDataEmissao(new Date());
        }
    }

    /**
     * Adding a product needs a CFOP first. If the CFOP dialog is cancelled, nothing is added.
     */
    public void abrirAdicaoProduto() {
        if (!openDialogCFOP()) {
            return;
        }
        // Se o destinatário ainda não foi selecionado, abrir modal para seleção
        if (viewModel.getNotaFiscal().getDestinatario() == null) {
            selecionarDestinatarioNota();
        }
        // For a complementary ICMS note, a kit is added as a single product and is not expanded
        // into its components.
        if (viewModel.isLiberarNotaComplementarICMS()) {
            Produto produto = DialogHelper.openProdutoSelectionDialog(true);
            adicionarItemNota(produto, null);
        } else {
            Produto produto = DialogHelper.openProdutoSelectionDialog(true);
            // A kit becomes one note item per component, each tagged with the kit. That tag is
            // what lets removerItemNota delete the whole kit together.
            if (produto != null && produto.isKitProduto()) {
                for (ItemKitProduto itemKit : produto.getKitProduto().getItemKit()) {
                    adicionarItemNota(itemKit.getProduto(), produto.getKitProduto());
                }
            } else {
                adicionarItemNota(produto, null);
            }
        }
    }

    /**
     * Does nothing for a null product, for example when the selection dialog was cancelled.
     * Without a recipient it only shows a warning.
     */
    private void adicionarItemNota(Produto produto, KitProduto kitProduto) {
        if (produto != null) {
            if (viewModel.getNotaFiscal().getDestinatario() != null) {
                AdicionarEditarItemNotaDialog dialogItemNota = new AdicionarEditarItemNotaDialog(viewModel.getNotaFiscal(), produto,
                        kitProduto);
                if (dialogItemNota.open() == Window.OK) {
                    // The fee type is read from the combo before the item is added, so the fee
                    // applies to the selection made at the moment of confirming.
                    String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
                    ItemNotaFiscal itemNotaFiscal = dialogItemNota.getItemNotaFiscal();
                    if (itemNotaFiscal == null)
                        return;

                    // An unauthorized discount drops the item entirely. It is not added without
                    // the discount.
                    if (!VendasHelper.isDescontoAutorizado(itemNotaFiscal.getValorDesconto(), viewModel.getNotaFiscal())) {
                        return;
                    }
                    itemNotaFiscal.setNotaFiscal(viewModel.getNotaFiscal());
                    // Positions are 1-based and follow insertion order. With 3 items already on
                    // the note, the new item gets position 4.
                    itemNotaFiscal.setPosicaoItem(viewModel.getNotaFiscal().getItensNotaFiscal().size() + 1);
                    // The term price falls back to the unit price when the product has no term
                    // price.
                    itemNotaFiscal.setValorPrazo(produto.getValorAPrazo() != null ? produto.getValorAPrazo() : itemNotaFiscal.getValorUnitario());

                    setarDadosAnvisaDoProdutoParaItemNota(produto, itemNotaFiscal);

                    /*
                     * Caso a empresa não esteja parametrizada para inserir o mesmo produto mais de uma vez em uma nota, não será possível
                     * adicionar mais de um produto de um mesmo código interno em uma nota.
                     */
                    if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isInserirProdutoUnitarioNfe()) {
                        for (ItemNotaFiscal item : viewModel.getNotaFiscal().getItensNotaFiscal()) {
                            // The duplicate check compares internal codes, so two different items
                            // for the same product count as a duplicate too. The preference flag
                            // turns this check off.
                            if (item.equals(itemNotaFiscal) || item.getProduto().getCodigoInterno().equals(itemNotaFiscal.getProduto().getCodigoInterno())) {
                                String motivo = new StringBuilder("Esta nota já contém este produto. Para adicionar mais de um produto, favor alterar a quantidade.\nCódigo interno: (")
                                        .append(item.getProduto().getCodigoInterno()).append(")").toString();
                                NotifierHelper.notifyWarn("Atenção!", motivo);
                                return;
                            }
                        }
                    }

                    // The item is added before the totals, weight and bindings are recalculated.
                    // Those steps read the item list, so this order is required.
                    viewModel.getNotaFiscal().getItensNotaFiscal().add(itemNotaFiscal);
                    viewModel.inserirTaxaServicoItem(itemNotaFiscal, tipoTaxaSelecionado);
                    tvProdutos.refresh();
                    tabFolder.setSelection(0);
                    calcularValores();
                    viewModel.calcularPesoProduto();
                    initDataBinding();
                    bloquearFormaPagamento();
                    verificaBtnDescontoCancelarItem();
                    bloquearBtnSalvar();
                    verificarParametrizacaoProduto(itemNotaFiscal);
                }
            } else {
                MessageHelper.openWarning("Não é possível inserir um produto sem um destinatário.");
            }
        }

    }

    /**
     * Copies only the ANVISA/medication fields that are set on the product, so a null on the
     * product never clears a value already on the item.
     */
    private void setarDadosAnvisaDoProdutoParaItemNota(Produto produto, ItemNotaFiscal itemNotaFiscal) {
        if (produto.getCodigoProdutoAnvisa() != null) {
            itemNotaFiscal.setCodigoProdutoAnvisa(produto.getCodigoProdutoAnvisa());
        }
        if (produto.getPrecoMaximoConsumidor() != null) {
            itemNotaFiscal.setPrecoMaximoConsumidor(produto.getPrecoMaximoConsumidor());
        }
        if (produto.getMotivoInsencaoAnvisa() != null) {
            itemNotaFiscal.setMotivoInsencaoAnvisa(produto.getMotivoInsencaoAnvisa());
        }
        if (produto.getNumeroLote() != null) {
            itemNotaFiscal.setNumeroLote(produto.getNumeroLote());
        }
        if (produto.getQuantidadeLote() != null) {
            itemNotaFiscal.setQuantidadeLote(produto.getQuantidadeLote());
        }
        if (produto.getCodigoAgregacao() != null) {
            itemNotaFiscal.setCodigoAgregacao(produto.getCodigoAgregacao());
        }
        if (produto.getDataFabricacaoProdutoMedicamento() != null) {
            itemNotaFiscal.setDataFabricacaoProdutoMedicamento(produto.getDataFabricacaoProdutoMedicamento());
        }
        if (produto.getDataValidadeProdutoMedicamento() != null) {
            itemNotaFiscal.setDataValidadeProdutoMedicamento(produto.getDataValidadeProdutoMedicamento());
        }
    }

    /**
     * Runs only for items flagged as not parameterized. It offers to open the product or NCM
     * parameter editor.
     */
    private void verificarParametrizacaoProduto(ItemNotaFiscal itemNotaFiscal) {
        if (!itemNotaFiscal.isProdutoNaoParametrizado()) {
            return;
        }

        int ret = MessageHelper.openQuestionCustom(
                "Deseja utilizar a tributação informada neste produto como padrão?",
                "Parametrizar Produto",
                ResourceManager.getPluginImage("parametroProduto/param16.png"), "Parametrizar NCM",
                ResourceManager.getPluginImage("parametros/param16.png"), "Não", null, 145);
        // 1000 and 1001 are the return codes for the first and second custom buttons of
        // openQuestionCustom. Any other value, such as "Não" or closing the dialog, does nothing.
        if (ret == 1000) {
            ParametroProdutoEditorInput ppei = new ParametroProdutoEditorInput(itemNotaFiscal);
            EditorHelper.abrirEditor(ppei, "br.com.velvonor.ecf.parametroProdutoEditor");
        } else if (ret == 1001) {
            try {
                ParametrosNCMEditorInput input = new ParametrosNCMEditorInput(itemNotaFiscal);
                EditorHelper.abrirEditor(input, "br.com.velvonor.ecf.parametrosPorNcm");
            } catch (ConfiguracaoException e1) {
                NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao carregar as configurações", e1);
            }
        }
    }

    /**
     * Returns false only when no CFOP is set and the user cancels the selection. A CFOP that is
     * already set is kept, with no dialog.
     */
    public boolean openDialogCFOP() {
        if (viewModel.getNotaFiscal().getNatureza() == null) {
            CFOP cfop = DialogHelper.openCfopSelectionDialog();
            if (cfop == null)
                return false;
            atualizarCFOP(cfop);
        }
        return true;
    }

    public void atualizarCFOP(CFOP cfop) {
        viewModel.getNotaFiscal().setNatureza(cfop);
        viewModel.getNotaFiscal().setDescricaoNatureza(cfop.getDescricaoShort());

        // An out-of-state CFOP cannot keep presence indicator "1". It is switched to "9", and
        // combo index 4 is selected to match. That index must stay aligned with the combo's item
        // order. getIndPres() must not be null here.
        if (!new CFOPService().isCfopDentroEstado(cfop) && viewModel.getNotaFiscal().getIndPres().equals("1")) {
            viewModel.getNotaFiscal().setIndPres("9");
            cvTipoOperacao.getCombo().select(4);
        }

        txtCfop.setText(cfop.getCodigo());
        txtDescCfop.setText(cfop.getDescricao());
    }

    public void ativarBtnSalvar() {
        // Reloads the note by id so that the editor reflects the persisted state before saving is
        // enabled again.
        viewModel.setNotaFiscal(viewModel.findNotaFiscal(viewModel.getNotaFiscal().getNotaFiscalId()));
        initDataBinding();
        btnSalvar.setEnabled(true);
    }

    /**
     * Removing a kit item removes every item of the same kit, after the user confirms.
     */
    protected void removerItemNota() {
        ItemNotaFiscal item = (ItemNotaFiscal) SelectionHelper.getObject((IStructuredSelection) tvProdutos.getSelection());
        if (item != null) {
            if (item.getKitProduto() != null) {
                if (!MessageHelper.openConfirm(
                        "Ao remover o item selecionado, todo o kit de produtos será removido. Deseja continuar")) {
                    return;
                }
                // Iterates over a copy because removerItem changes the underlying list during the
                // loop.
                for (ItemNotaFiscal itemNota : Lists.newArrayList(item.getNotaFiscal().getItensNotaFiscal())) {
                    if (itemNota.getKitProduto() != null && itemNota.getKitProduto().equals(item.getKitProduto())) {
                        viewModel.getNotaFiscal().removerItem(itemNota);
                    }
                }
            } else {
                viewModel.getNotaFiscal().removerItem(item);
            }
            // Decrementa a posição dos itens restantes
            for (ItemNotaFiscal itemNot : viewModel.getNotaFiscal().getItensNotaFiscal()) {
                itemNot.setPosicaoItem(itemNot.getPosicaoItem() - 1);
            }
            tvProdutos.refresh();
            calcularValores();
            initDataBinding();
        } else {
            MessageHelper.openInformation("Nenhum produto selecionado!");
        }
    }

    private void removerNotaProdutor() {
        NotaProdutorRuralReferenciada notaProdutor = (NotaProdutorRuralReferenciada) SelectionHelper.getObject(
                (IStructuredSelection) tvNfProdutorRural.getSelection());
        if (notaProdutor != null) {
            viewModel.getNotaFiscal().removerNotaFiscalProdutor(notaProdutor);
            tvNfProdutorRural.refresh();
        } else {
            MessageHelper.openInformation("Nenhuma nota selecionada!");
        }
    }

    private void removerChaveReferenciada() {
        ChaveAcessoReferenciada chave = (ChaveAcessoReferenciada) SelectionHelper.getObject(
                (IStructuredSelection) tvChavesAcessoReferenciado.getSelection());
        if (chave != null) {
            viewModel.getNotaFiscal().removerChaveAcessoReferenciada(chave);
            tvChavesAcessoReferenciado.refresh();
        } else {
            MessageHelper.openInformation("Nenhuma chave de acesso selecionada!");
        }
    }

    /**
     * Prefers the note's own delivery address. Otherwise it uses the client's registered address.
     * getMunicipio() must be non-null in both branches.
     */
    public void atualizarCamposCliFor() {
        final ClienteFornecedor clifor = viewModel.getNotaFiscal().getDestinatario();
        if (viewModel.getNotaFiscal().getEnderecoDestinatario() != null) {
            final Endereco endereco = viewModel.getNotaFiscal().getEnderecoDestinatario();

            txtEndereco.setText(emptyIfNull(endereco.getEndereco()));
            txtInscEstadual.setText(emptyIfNull(endereco.getInscricaoEstadual()));
            txtBairro.setText(emptyIfNull(endereco.getBairro()));
            txtCep.setText(emptyIfNull(endereco.getCep()));
            txtCidade.setText(emptyIfNull(endereco.getMunicipio().getNome()));
            txtUf.setText(emptyIfNull(endereco.getMunicipio().getEstado().getSigla()));

            // When the address has no state registration, the client's registration is used
            // instead.
            if (endereco.getInscricaoEstadual() == null || endereco.getInscricaoEstadual().isEmpty()) {
                txtInscEstadual.setText(emptyIfNull(clifor.getInscricaoEstadual()));
            }
        } else {
            txtEndereco.setText(emptyIfNull(clifor.getEndereco()));
            txtBairro.setText(emptyIfNull(clifor.getBairro()));
            txtCep.setText(emptyIfNull(clifor.getCep()));
            txtCidade.setText(emptyIfNull(clifor.getMunicipio().getNome()));
            // This branch fills the UF field with the state name. The address branch above uses
            // the state abbreviation.
            txtUf.setText(emptyIfNull(clifor.getMunicipio().getEstado().getNome()));
            txtInscEstadual.setText(emptyIfNull(clifor.getInscricaoEstadual()));
            // The SUFRAMA field is filled only in the client-address branch. With a note address
            // it keeps its previous text.
            txtSuframaDestinatario.setText(emptyIfNull(clifor.getInscricaoSuframa()));
        }

        txtNomeRazaoSocial.setText(emptyIfNull(clifor.getNome()));
        txtCpfCnpj.setText(emptyIfNull(clifor.getCpfCnpj()));
    }

    private static String emptyIfNull(String str) {
        return StringUtils.defaultString(str);
    }

    /**
     * The carrier's name falls back to the trade name when there is no company name. With no
     * carrier, every field is cleared.
     */
    public void atualizarCamposTransportadora() {
        Transportador t = viewModel.getNotaFiscal().getTransportador();
        if (t != null) {
            String razaoSocial = t.getRazaoSocial() != null ? t.getRazaoSocial() : t.getNomeFantasia();
            String inscricaoEstadual = t.getInscricaoEstadual() != null ? t.getInscricaoEstadual() : "";
            txtRazaoSocialTransp.setText(razaoSocial);
            txtCnpjTransp.setText(t.getCnpj());
            txtInscTransp.setText(inscricaoEstadual);
            txtEnderecoTransp.setText(t.getEndereco());
            txtMunicipioTransp.setText(t.getMunicipio().getNome());
            txtUfTransp.setText(t.getMunicipio().getEstado().getSigla());
        } else {
            txtRazaoSocialTransp.setText("");
            txtCnpjTransp.setText("");
            txtInscTransp.setText("");
            txtEnderecoTransp.setText("");
            txtMunicipioTransp.setText("");
            txtUfTransp.setText("");
        }

        if (t != null) {
            viewModel.getNotaFiscal().setTransportador(t);
        }
    }

    /**
     * The input must be an EmitirNfeEditorInput, or the cast throws ClassCastException.
     */
    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        EmitirNfeEditorInput inputEditor = (EmitirNfeEditorInput) input;
        NotaFiscal notaFiscal = inputEditor.getNotaFiscal();
        Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
        /*
         * Seta informação adicional da nota apenas quando ela ainda não a possui. Dessa forma, não sobrepõe dados já digitados pelo usuário.
         */
        if (pref.getInfComplementarNfe() != null && notaFiscal.getDadosAdicionais() == null) {
            notaFiscal.setDadosAdicionais(pref.getInfComplementarNfe());
        }
        viewModel.setNotaFiscal(notaFiscal);
        origemOrdemServico = inputEditor.getOrigemOrdemServico();
        setShowExcluir(false);
        setSite(site);
        setInput(input);
    }

    /**
     * An unsaved note reports dirty on the first call only, and again whenever it has a recipient
     * or items. A saved note delegates the check to the view model.
     */
    @Override
    public boolean isDirty() {
        NotaFiscal notaFiscal = viewModel.getNotaFiscal();
        if (notaFiscal == null) {
            return false;
        }

        if (notaFiscal.isSalva()) {
            return viewModel.isDirty();
        } else if (firstTime) {
            // This flips the flag as a side effect, so dirtiness depends on how many times isDirty
            // has been called.
            firstTime = !firstTime;
            return true;
        } else if (notaFiscal.getDestinatario() != null || !notaFiscal.getItensNotaFiscal().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Rounds to two places before formatting, so 1.005 rounds first and then prints with two
     * decimals.
     */
    private static String formatarBigDecimal(BigDecimal valor) {
        return FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valor));
    }

    /**
     * Pushes the recalculated model values into the bound widgets. bindingContext must already
     * have been created.
     */
    public void calcularValores() {
        viewModel.calcularValores();
        bindingContext.updateTargets();
    }

}
