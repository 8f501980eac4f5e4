package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.NullComponentesPizzaException;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.EntregadorService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.DeliveryViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.DeliveryBuscaDepartamentoDialog;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;

public class DeliveryEditor extends VelvonorEditor {

    private DeliveryViewModel viewModelDelivery = new DeliveryViewModel();
    private TabelaPrecoService serviceTabelaPreco 	= new TabelaPrecoService();
    private boolean agrupado;

    /*
    * Atributos de tela
    * */
    private Button btnEmissaoCfeSat;
    private TabFolder tabFolderProdutos;
    private static TreeViewer treeViewerItens;
    private Text txtProdutoEan;
    private Text txtDescricaoProduto;
    private Text txtTelefone;
    private Text txtEntregador;
    private Text txtValorEntrega;
    private Button btnLimparEntregador;
    private Button btnLimparTaxaServico;
    private Button btnDepartamento;
    private Button btnProduto;
    private Button btnAdicionais;
    private Button btnDesconto;
    private MenuItem mntmDuplicar;
    private MenuItem mntmCancelarFormaPagamento;
    private Button btnPagamento;
    private Button btnCliente;
    private Button btnBalcao;
    private Button btnDelivery;
    private Button btnObservacoes;
    private Button btnBuscarEntregador;
    private Button btnBuscarEndereco;
    private Button btnEditarCadastro;
    private Button btnNFCe;
    private Button btnAuxVenda;
    private Text txtTabelaPreco;
    private Button btnInfoCliente;

    private Button btnBuscarVendedor;
    private Button btnLimparVendedor;
    /**
     * SAT emission requires the total to be paid and at least one payment to be recorded. The null
     * check covers screens where the button does not exist.
     */
    private void setEnableBtnEmissaoNFceSat() {
        if(btnEmissaoCfeSat != null) {
            if(this.viewModelDelivery.isPagoTotal() && viewModelDelivery.temPagamentoInformado())
                btnEmissaoCfeSat.setEnabled(true);
            else
                btnEmissaoCfeSat.setEnabled(false);
        }
    }

    private void verificarParametrosProduto() {
        if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isVisualizacaoAgrupadoProdutosDelivery()) {
            tabFolderProdutos.setSelection(1);
        }
    }

    /**
     * The order matters. The new Delivery must be set before anything reads getDelivery(). Binding
     * and totals are refreshed before the button state is computed, and the fee lookup then
     * refreshes them again with the fee included.
     */
    public void novoDelivery() {
        this.viewModelDelivery.setDelivery(new Delivery());
        btnDelivery.setSelection(true);
        btnBalcao.setSelection(false);
        agrupado = false;
        setTaxaServico(viewModelDelivery.getDelivery().isBalcao());
        viewModelDelivery.getDelivery().setObservacoes(PreferenciaHelper.getPreferenciaEmpresaLogada().getObservacoesDelivery());
        atualizaBind();
        atualizarValorTotal();
        verificarBotoes();
        buscarVerificarTaxaEntrega();

        txtProdutoEan.setText("");
        txtDescricaoProduto.setText("");
        // Puts the cursor on the phone field so a new order starts by identifying the client.
        txtTelefone.forceFocus();
        if(!ValidatorHelper.isPermissaoOcultarValoresPedidos()) {
            preencherHistoricoDelivery(null);
        }


    }


    private void buscarVerificarTaxaEntrega() {
        this.viewModelDelivery.findTaxaEntrega();

        atualizarValorTotal();
        atualizaBind();
        verificarBotoesTipoDelivery();
        verificarBotoes();
    }

    public void verificarBotoesTipoDelivery() {
        // Counter orders have no fee or courier. Fee editing and the courier buttons also require
        // the order to be open, while the courier text field checks only the counter flag.
        this.txtValorEntrega.setEnabled(!this.viewModelDelivery.getDelivery().isBalcao() && this.viewModelDelivery.isAberta());
        this.txtEntregador.setEnabled(!this.viewModelDelivery.getDelivery().isBalcao());
        this.btnLimparEntregador.setEnabled(!this.viewModelDelivery.getDelivery().isBalcao() && this.viewModelDelivery.isAberta());
        this.btnBuscarEntregador.setEnabled(!this.viewModelDelivery.getDelivery().isBalcao() && this.viewModelDelivery.isAberta());
        this.btnLimparTaxaServico.setEnabled(!this.viewModelDelivery.getDelivery().isBalcao() && this.viewModelDelivery.isAberta());
    }

    /**
     * While the service or delivery fee is still unpaid, only the invoice buttons are forced off.
     * The other buttons keep their previous state. The product controls below are set in every
     * case.
     */
    private void verificarBotoes() {
        if(!viewModelDelivery.isFaltaPagarTaxaServicoEntrega()) {
            if(!ValidatorHelper.isPermissaoOcultarValoresPedidos()) {
                this.mntmDuplicar.setEnabled(!viewModelDelivery.temPagamentoInformado() && this.viewModelDelivery.isAberta());
            }
            this.btnSalvar.setEnabled(this.viewModelDelivery.isAberta());
            this.btnCliente.setEnabled(this.viewModelDelivery.isAberta());
            this.btnBuscarEntregador.setEnabled(!this.viewModelDelivery.getDelivery().isBalcao() && this.viewModelDelivery.isAberta());
            this.btnLimparEntregador.setEnabled(!this.viewModelDelivery.getDelivery().isBalcao() && this.viewModelDelivery.isAberta());
            this.btnLimparTaxaServico.setEnabled(!this.viewModelDelivery.getDelivery().isBalcao() && this.viewModelDelivery.isAberta());
            this.btnBuscarVendedor.setEnabled(this.viewModelDelivery.isAberta());
            this.btnLimparVendedor.setEnabled(this.viewModelDelivery.isAberta() && !viewModelDelivery.getDelivery().isPagoEntregador());
            this.btnObservacoes.setEnabled(this.viewModelDelivery.isAberta());
            this.mntmCancelarFormaPagamento.setEnabled(this.viewModelDelivery.isAberta());
            this.btnAuxVenda.setEnabled(this.viewModelDelivery.isAberta() && this.viewModelDelivery.isPagoTotal() &&
                    !this.viewModelDelivery.getDelivery().isFaturadoAntecipadamente());

            if(ModuloHelper.containsNotaFiscalConsumidor()){
                this.btnNFCe.setEnabled(this.viewModelDelivery.isAberta() && this.viewModelDelivery.isPagoTotal() &&
                        !this.viewModelDelivery.getDelivery().isFaturadoAntecipadamente());
            }

            this.btnBalcao.setSelection(this.viewModelDelivery.getDelivery().isBalcao());
            this.btnDelivery.setSelection(this.viewModelDelivery.getDelivery().isDelivery());

            // These permission-guarded blocks run after the unguarded assignments and override
            // them, adding the "note generated in advance" condition.
            if(UsuarioHelper.getPapelUsuarioLogado().isPermissaoVendaAbrirAuxiliarVenda()) {
                this.btnAuxVenda.setEnabled(this.viewModelDelivery.isAberta() && this.viewModelDelivery.isPagoTotal() &&
                        !this.viewModelDelivery.getDelivery().isFaturadoAntecipadamente() &&
                        !this.viewModelDelivery.getDelivery().isGeradoNotaAntecipadamente());
            }

            if(ModuloHelper.containsNotaFiscalConsumidor() && UsuarioHelper.getPapelUsuarioLogado().isPermissaoNfcEmitir()){
                this.btnNFCe.setEnabled(this.viewModelDelivery.isAberta() && this.viewModelDelivery.isPagoTotal() &&
                        !this.viewModelDelivery.getDelivery().isFaturadoAntecipadamente() &&
                        !this.viewModelDelivery.getDelivery().isGeradoNotaAntecipadamente());
            }

            if(btnExcluir != null) {
                btnExcluir.setEnabled(this.viewModelDelivery.getDelivery().getId() != null);
            }
        }
        else {
            this.btnNFCe.setEnabled(false);
            this.btnAuxVenda.setEnabled(false);
        }
        setEnableBtnEmissaoNFceSat();

        // In grouped mode the product controls stay enabled even after full payment or once the
        // delivery is closed.
        btnProduto.setEnabled(agrupado || (!viewModelDelivery.isPagoTotal() && this.viewModelDelivery.isAberta()));
        btnDesconto.setEnabled(agrupado || (!viewModelDelivery.isPagoTotal() && this.viewModelDelivery.isAberta()));
        btnAdicionais.setEnabled(agrupado || (!viewModelDelivery.isPagoTotal() && this.viewModelDelivery.isAberta() && !this.viewModelDelivery.getDelivery().getProdutos().isEmpty()));
        treeViewerItens.getTree().setEnabled(agrupado || (!viewModelDelivery.isPagoTotal() && this.viewModelDelivery.isAberta()));
        txtProdutoEan.setEnabled(agrupado || (!viewModelDelivery.isPagoTotal() && this.viewModelDelivery.isAberta()));
        btnDepartamento.setEnabled(agrupado || (!viewModelDelivery.isPagoTotal() && this.viewModelDelivery.isAberta()));
        btnPagamento.setEnabled(this.viewModelDelivery.isAberta() && !this.viewModelDelivery.isPagoTotal());
    }


    /**
     * The method reopens itself after each product is added, so the operator can add products one
     * after another until the dialog is cancelled. Each added product adds one level to the call
     * stack.
     */
    public void abrirSelecaoProdutoDepartamento() {
        if(this.isAberta() && !this.viewModelDelivery.temPagamentoInformado()) {
            DeliveryBuscaDepartamentoDialog dialog = new DeliveryBuscaDepartamentoDialog();
            if(dialog.open() == Window.OK) {
                Produto produto = dialog.getProduto();
                if(produto != null) {
                    // Products without a commercial EAN are looked up by their internal code. The
                    // code is appended to whatever text is already in the field.
                    if(produto.getEanComercial() == null || produto.getEanComercial().isEmpty())
                        this.txtProdutoEan.setText(this.txtProdutoEan.getText() + produto.getCodigoInterno());
                    else
                        this.txtProdutoEan.setText(this.txtProdutoEan.getText() + produto.getEanComercial());
                    try {
                        buscarAdicionarProduto();
                        abrirSelecaoProdutoDepartamento();
                    } catch (NullComponentesPizzaException npe){
                        MessageHelper.openWarning(npe.getMessage());
                    } catch (Exception ex) {
                        MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", ex.getMessage(),
                                ExceptionHelper.getStackTrace(ex));
                    }
                }
            }
        }
    }

    public void adicionarAdicionalItem() {
        if(!viewModelDelivery.getDelivery().getProdutos().isEmpty() && this.isAberta()) {
            ItemDelivery item = DialogHelper.openSelecaoItemDelivery(viewModelDelivery.getDelivery().getProdutos());
            inserirAdicionalNoItemSelecionado(item, false);
        }
    }

    public void abrirSelecaoEntregador() {
        // Couriers apply only to delivery orders whose courier has not been paid yet.
        if(!viewModelDelivery.getDelivery().isBalcao() && !viewModelDelivery.getDelivery().isPagoEntregador()) {
            Entregador entregador = DialogHelper.openEntregadorSelectionDialog(new EntregadorService().findAll());
            if(entregador != null) {
                atualizarEntregador(entregador);
            }
            atualizaBind();
        }
    }

    public void abrirSelecaoVendedor() {
        // Changing the seller is restricted by preference only for deliveries that are already
        // saved; unsaved ones pass false.
        Funcionario vendedor = DialogHelper.openSelectionTrocaVendedor(this.viewModelDelivery.getDelivery().getId() == null ? false :
                PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor());
        if(vendedor != null) {
            atualizarFuncionario(vendedor);
        }
        atualizaBind();
    }

    /**
     * When setarTelefone is true, the phone is always overwritten with the client's mobile, phone
     * or extra contact. Otherwise it is filled from the client's phone, or the mobile if the phone
     * is null, only when the current phone is blank. A null client clears the name, CPF, address
     * and delivery fee.
     */
    protected void setClienteEndereco(ClienteFornecedor cliente, boolean setarTelefone) {
        viewModelDelivery.getDelivery().setCliente(cliente);

        if(cliente != null) {
            // With several addresses the operator chooses one from a list with duplicates removed;
            // cancelling keeps whatever address the delivery already had.
            if(cliente.temVariosEnderecos()) {
                btnBuscarEndereco.setEnabled(true);
                List<Endereco> enderecos = ClienteFornecedorHelper.getEnderecosDistincts(cliente.getAllEnderecos());
                Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(enderecos);
                if(endereco != null) {
                    viewModelDelivery.setEnderecoDelivery(endereco);
                }
            } else {
                btnBuscarEndereco.setEnabled(false);
                viewModelDelivery.setEnderecoDelivery(cliente.getEnderecoPrincipal());
            }
            if(setarTelefone) {
                viewModelDelivery.getDelivery().setTelefone(cliente.getCelularOrTelefoneOrContatoAdicional());
            } else if(StringUtils.isBlank(viewModelDelivery.getDelivery().getTelefone()))  {
                viewModelDelivery.getDelivery().setTelefone(cliente.getTelefone() != null ?
                        cliente.getTelefone() : cliente.getCelular());
            }

            viewModelDelivery.getDelivery().setNomeCliente(cliente.getNome());
            viewModelDelivery.getDelivery().setCpfCliente(cliente.getCpfCnpj());
            btnEditarCadastro.setEnabled(true);
            // The fee is looked up again because it depends on the address just set.
            this.viewModelDelivery.findTaxaEntrega();

            if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
                // Before applying a new client's table, prices drop back to the product's unit
                // value. This stops a previous client's table from sticking to the items when the
                // new client has none.
                removerTabelaPreco();
                atualizarValorTotal();
                txtTabelaPreco.setText("");
                txtTabelaPreco.setEnabled(true);
            }
        } else {
            viewModelDelivery.limparEndereco();
            viewModelDelivery.getDelivery().setNomeCliente("");
            viewModelDelivery.getDelivery().setCpfCliente("");
            viewModelDelivery.getDelivery().setTaxaEntrega(BigDecimal.ZERO);
            btnBuscarEndereco.setEnabled(false);
            btnEditarCadastro.setEnabled(false);
        }
        // Enabled even for a null client.
        btnInfoCliente.setEnabled(true);
        if(!ValidatorHelper.isPermissaoOcultarValoresPedidos()) {
            preencherHistoricoDelivery(cliente);
        }

        // Price tables are applied only while no payment form is recorded, so prices never change
        // under an amount that is already paid.
        if (cliente!= null && PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()
                && this.viewModelDelivery.getDelivery().getFormasPagamento().isEmpty())
        {
            TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
            TabelaPreco tabelaPrecoPadrao = serviceTabelaPreco.getTabelaPrecoPadrao(cliente);

            // Two cases reach the price-table switch: the delivery has no table yet, in which case
            // the switch is silent, or it has one that differs from the client's default, in which
            // case the operator must confirm. The null check comes first, so
            // getTabelaPreco().equals is only reached with a non-null table; the confirm dialog
            // opens only when both earlier conditions hold.
            if((!cliente.getCliforTabelasPreco().isEmpty() && cliente.temTabelaPrecoAtiva()
                    && this.viewModelDelivery.getDelivery().getTabelaPreco() == null) ||
                    (!cliente.getCliforTabelasPreco().isEmpty() && cliente.temTabelaPrecoAtiva()
                    && !this.viewModelDelivery.getDelivery().getTabelaPreco().equals(tabelaPrecoPadrao) &&
                    MessageHelper.openConfirm("A tabela de preço do cliente " + cliente.getRazaoSocial() +
                                    " difere da tabela selecionada, os valores dos produtos podem sofrer alterações. Deseja alterar?")))
            {

                // The client has an active table but no default one, so the operator picks from
                // the list; cancelling leaves the value null and skips the switch.
                if(tabelaPrecoPadrao == null) {
                    tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(
                            serviceTabelaPreco.findAllSemUsuario(cliente), false);
                }

                if(tabelaPrecoPadrao != null) {
                    if(selecionarTabelaPreco(tabelaPrecoPadrao)) {
                        atualizarPrecoProdutosTabelaPreco(tabelaPrecoPadrao);
                        txtTabelaPreco.setEnabled(false);
                        txtTabelaPreco.setText(tabelaPrecoPadrao.getNome());
                    } else {
                        // When selection is refused, the delivery ends with no table.
                        // removerTabelaPreco already reset item prices to the product's unit value
                        // earlier in this method.
                        this.viewModelDelivery.getDelivery().setTabelaPreco(null);
                    }
                }
            }
        }
        atualizarValorTotal();
        atualizaBind();
    }

    /**
     * Reprices every item from the given table and recomputes its line total. For example, a unit
     * price of 12.50 times a quantity of 2 gives 25.00. The delivery total is not touched here;
     * callers follow with atualizarValorTotal.
     */
    private void atualizarPrecoProdutosTabelaPreco(TabelaPreco tabelaPrecoPadrao) {
        for(ItemDelivery item : this.viewModelDelivery.getDelivery().getProdutos()) {
            item.setValorItem(TabelaPrecoHelper.calcularValorProduto(item.getProduto(), tabelaPrecoPadrao));
            item.setValorTotal(item.getValorItem().multiply(item.getQuantidade()));
        }
    }

    /**
     * Clears the table and restores each item to the product's unit value, recomputing each line
     * total as unit value times quantity.
     */
    private void removerTabelaPreco() {
        this.viewModelDelivery.getDelivery().setTabelaPreco(null);
        for(ItemDelivery item : this.viewModelDelivery.getDelivery().getProdutos()) {
            item.setValorItem(item.getProduto().getValorUnitarioComercial());
            item.setValorTotal(item.getValorItem().multiply(item.getQuantidade()));
        }
    }




}
