package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Anexo;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.historico.HistoricoClienteFornecedor;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedCpfCnpjText;

import com.google.common.collect.Lists;
import de.ralfebert.rcputils.tables.TableViewerBuilder;
import java.util.Arrays;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ClienteFornecedorEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.ecf.fornecedorEditor";
	
	private Logger log = Logger.getLogger(getClass());
	private ClienteFornecedorViewModel viewModel;

	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	
	private VelvonorFormattedCpfCnpjText cpfCnpjFormatter;
	private Button btnAdicionarDependente;
	private Button btnAdicionarEquipamento;
	private Button btnAdicionarFoto;
	private Button btnConsultaPais;
	private Button btnExcluirDependente;
	private Button btnExcluirEquipamento;
	private Button btnInsMunIsento;
	private Button btnRemoverFoto;
	private Button checkButtonTodasEmpresa;
	private Button btnPermitirSomenteVendasAVista;
	private Combo comboContribuicao;
	private Combo comboTipoRegistro;
	private ComboViewer cvContribuicao;
	private ComboViewer cvTipoCadastro;
	private ComboViewer cvTipoRegistro;
	private DataBindingContext bindingContext;
	private DataBindingContext initDataBindings;
	private Label lblFoto;
	/**
	 * Codes offered in the registration type combo: C, F and CF for cadastro, F and J for physical
	 * or legal person.
	 */
	private List<String> tipoCadastro = Arrays.asList("C", "F", "CF");
	private List<String> tipoRegistro = Arrays.asList("F", "J");
	private List<HistoricoClienteFornecedor> historicos = Lists.newArrayList();
	private String stringCep;
	
	private Table tableDependentes;
	private Table tableEquipamentos;
	
	private MenuItem mntmDesfazerPadrao;
	private TableViewer tvContatosAdicionais;
	private TableViewer tvDependentes;
	private TableViewer tvEquipamentos;
	private TableViewer tvTabelasPreco;
	private Text txtCep;
	private Text referencias;
	private Text txtBairro;
	private Text txtCelular;
	private Text txtCodPais;
	private Text txtComplemento;
	private Text txtCpfCnpj;
	private Text txtDataAlteracao;
	private Text txtDataCadastro;
	private Text txtDataNascimento;
	private Text txtEmail;
	private Text txtEmpresa;
	private Text txtEndereco;
	private Text txtIncricaoMunicipal;
	private Text txtInscricaoEstadual;
	private Text txtMunicipio;
	private Text txtNome;
	private Text txtNumero;
	private Text txtObservacao;
	private Text txtPassaporte;
	private Text txtRazaoSocial;
	private Text txtRg;
	private Text txtTelefone;
	private Text txtUsuarioAlteracao;
	private Text txtUsuarioCadastro;
	private Text txtAdicionarTabelasPreco;
	private MoneyTextField txtCreditoDisponivel;
	private Text txtLimiteUtilizado;
	private Text txtLimiteDisponivel;
	private Button btnSemLimiteCrediario;
	private FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtDescricaoAnexo;
	private Text txtAnexo;
	private Button btnBuscaArquivo;
	private TableViewer tvAnexos;
	private TabFolder tabFolder;
	private Anexo anexoEditor = new Anexo();
	private String titleAnexo = "Anexos";
	private TableViewerBuilder tvOutrosEnderecos;
	private Button btnBuscaCNPJWebService;
	private Button btnCondicionalNaoPermitido;
	private Text txtNomeVendedor;
	
	private DateChooserComboAdapter velvonorFormattedDateNascimento;
	private Text txtNomeContato;
	private Text txtInscricaoSuframa;
	private Button checkButtonFornecedorVale;
	
	
	public ClienteFornecedorEditor(){
		this.viewModel = new ClienteFornecedorViewModel();
	}
	
	@Override
	protected void salvarRegistro() {
		
		// History entries are attached only to a record that already has an id. A new record gets
		// none.
		if(viewModel.getClienteFornecedor().getId() != null ){
			for(HistoricoClienteFornecedor hist : historicos){
				// Only snapshots that no longer match the current cliente/fornecedor are added, so
				// an unchanged record gains no history entries.
				if(!hist.compareToClienteFornecedor(viewModel.getClienteFornecedor()))
					viewModel.getClienteFornecedor().getHistoricos().add(hist);
			}
		}
		
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O cliente/fornecedor foi salvo com sucesso.");
			closeThisEditor();
			
		}
		// A successful save closes the editor and disposes its widgets, so the focus steps below
		// run only while the editor is still open, typically after a failed save.
		if (txtEndereco == null || txtEndereco.isDisposed()) {
			return ;
		}
		
		// Focus is passed through each field in turn so that every field's own focus handling
		// runs; the last call decides where focus ends up, so the name field must stay last.
		txtEndereco.setFocus();
		txtNumero.setFocus();
		txtBairro.setFocus();
		txtMunicipio.setFocus();
		
		// The company name field only takes part for legal entities, and the state registration
		// field only for ICMS contributors.
		if(viewModel.getClienteFornecedor().isPessoaJuridica()){
			txtRazaoSocial.setFocus();
		}
		
		if(viewModel.getClienteFornecedor().getContribuicaoIcms().equals(ContribuicaoICMSEnum.CONTRIBUINTE)){
			txtInscricaoEstadual.setFocus();
			
		}
		
		txtCpfCnpj.setFocus();
		txtNome.setFocus();
		return ;
		
	}

		
	@Override
	public int promptToSaveOnClose() {
		if(isDirty()){
			try {
				String questao = "Deseja salvar as alterações não salvas no cliente/fornecedor?";
				int ret = MessageHelper.openQuestionYesNoCancel(questao);
				// 3: discard changes, 2: save before closing
				if (ret == 3) {
					 // Pending entity changes are reverted before closing so the discarded edits
					 // do not remain in the shared persistence context.
					 EntityManagerHelper.revertChanges();
					 return 1;
				} else if (ret == 2) {
					 // Saving here closes the editor itself on success, so the platform close is
					 // cancelled either way. On a failed save the editor stays open with its
					 // changes.
					 this.salvarRegistro();
					 return 2;
				}
				 return 2;		
		
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				return 2;
			}
		}else 
			return 2;
	}	
	
	@Override
	protected void excluirDesativarRegistro() {
		// The editor closes only when the view model reports success. Otherwise it stays open on
		// the same record.
		if (viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso", "O cliente/fornecedor foi desativado com sucesso.");
			closeThisEditor();
		}
	}


	
}
