/*
 * Saves, deactivates and reactivates the empresa record held in state inherited from
 * EmpresaService. salvarRegistro validates the empresa first. A record with no id is then saved
 * and gets a ClienteFornecedor built from its own data, access for every user, one Caixa Conta and
 * two Tipo records. An existing record is only saved again. Both paths call
 * EmpresaHelper.atualizarEmpresaLogada and end by importing ICMS parameters when the empresa's
 * state is one of nine listed codes and has none stored. Validation failures show a dialog and
 * other exceptions an error dialog, both returning CANCEL_STATUS.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.commands.ImportarTabelaParametrosNCMCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.EmpresaService;
import br.com.velvonor.ecf.aplicacao.services.ParametroICMSService;
import br.com.velvonor.ecf.aplicacao.services.TipoService;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.tipo.Tipo;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.dominio.modelo.usuario.UsuarioEmpresa;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class EmpresaViewModel extends EmpresaService implements IViewModel {

	private Logger log = Logger.getLogger(getClass());

	@Override
	public IStatus salvarRegistro() {
		// Checks run in order and the first failure throws, so salvarEmpresa is reached only when
		// every check passes.
		try {

			/** Validar */
			validar(empresa);

			/** Contribuicao de ICMS */
			if (empresa.getContribuicaoIcms().equals(ContribuicaoICMSEnum.CONTRIBUINTE)
					&& StringUtils.isBlank(empresa.getInscricaoEstadual())) {
				// Reached only for a CONTRIBUINTE empresa whose inscrição estadual is null, empty
				// or whitespace, since StringUtils.isBlank treats all three alike.
				throw new ValidationException("Informe a inscrição estadual para o cliente/fornecedor contribuinte de ICMS!", null);
			}

			/** Regra de endereço */
			if (FormatterHelper.containsCaracteres(empresa.getEndereco())) {
				throw new ValidationException("Endereço possui caracteres especiais. Permitido somente letras e números", null);
			}

			/** Regra Bairro */
			if (FormatterHelper.containsCaracteresNumbers(empresa.getBairro())) {
				throw new ValidationException("Bairro possui número e/ou caracteres especiais", null);
			}

			/** Salva empresa */
			boolean isNovaEmpresa = (empresa.getId() == null);

			// A null id marks a record never saved. On this path the empresa is saved before the
			// records that point at it are built.
			if (isNovaEmpresa) {

				/** Salva empresa e cliente/fornecedor */
				salvarEmpresa();
				// Builds and saves a ClienteFornecedor with tipo de registro J from the just-saved
				// empresa, then saves the empresa again so its cliFor link is stored.
				prepararCadastroClienteFornecedor();

				EmpresaHelper.atualizarEmpresaLogada();

				// If saving any user fails, the wrapped exception reaches the general catch below,
				// and users saved before it keep their access.
				liberarAcessoEmpresaTodosUsuarios();
				criarContaCaixa();
				criarTipoOrdemServico();

			} else {
				/** Atualizando empresa */
				salvarEmpresa();
				EmpresaHelper.atualizarEmpresaLogada();
			}

			// Runs on both paths, so moving an existing empresa to a listed state also triggers
			// the import.
			verificarParametrosICMSEstado();
			return Status.OK_STATUS;
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			// Any failure after salvarEmpresa already ran lands here too, and the records saved
			// before the failure are not undone by this method.
			log.error("Ocorreu um erro ao salvar a empresa", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a empresa", e.getMessage(), ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Seeds one Conta named Caixa, flagged as the cash account, for the new empresa; called only
	 * on the new-record path.
	 */
	private void criarContaCaixa() {
		Conta nova = new Conta();
		nova.setDescricao("Caixa");
		nova.setEmpresa(empresa);
		nova.setContaCaixa(true);
		new ContaService().salvar(nova);
	}

	/**
	 * Seeds Externo numbered 2 and Interno numbered 1 for the new empresa, each with todasEmpresas
	 * false and each saved through a fresh TipoService.
	 */
	private void criarTipoOrdemServico() {
		Tipo tipo = new Tipo();
		tipo.setDescricao("Externo");
		tipo.setEmpresa(empresa);
		tipo.setNumero(Long.valueOf(2));
		tipo.setTodasEmpresas(false);
		TipoService tipoLocService = new TipoService();
		tipoLocService.salvar(tipo);
		Tipo tipo2 = new Tipo();
		tipo2.setDescricao("Interno");
		tipo2.setEmpresa(empresa);
		tipo2.setNumero(Long.valueOf(1));
		tipo2.setTodasEmpresas(false);
		tipoLocService = new TipoService();
		tipoLocService.salvar(tipo2);
	}

	@Override
	public IStatus excluirDesativarRegistro() {
		// There is no try/catch here, so an exception from removerEmpresa reaches the caller
		// instead of a dialog.
		removerEmpresa();
		log.info("Empresa desativada com sucesso");
		return Status.OK_STATUS;
	}

	@Override
	public IStatus reativarRegistro() {
		// Only an answer code of YES_ID goes on to reactivate; any other answer cancels.
		if (MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) != IDialogConstants.YES_ID) {
			return Status.CANCEL_STATUS;
		}

		// The flag is set before the full save path runs. If validation then fails, CANCEL_STATUS
		// is returned but ativa stays true in memory.
		empresa.setAtiva(true);
		return salvarRegistro();
	}

	@Override
	public boolean isDesativado() {
		return !empresa.getAtiva();
	}

	/**
	 * Libera o acesso para o novo cadastro de empresa para todos os usuários
	 * 
	 * @throws Exception
	 */
	private void liberarAcessoEmpresaTodosUsuarios() throws Exception {

		log.info(new StringBuilder().append("Liberando acesso a empresa [").append(empresa.getRazaoCnpjFormatado()).append("] para todos os usuários do sistema").toString());

		UsuarioService usuarioService = new UsuarioService();
		// Every user returned by findAll gets a new UsuarioEmpresa for this empresa. An empty list
		// grants nothing and still logs success.
		List<Usuario> usuarios = usuarioService.findAll();

		for (Usuario usuario : usuarios) {
			log.info(new StringBuilder().append("Liberando acesso para o usuário ").append(usuario.getNome()).toString());

			UsuarioEmpresa usuarioEmpresa = new UsuarioEmpresa();
			usuarioEmpresa.setUsuario(usuario);
			usuarioEmpresa.setEmpresa(empresa);

			usuario.adicionarEmpresaPermitida(usuarioEmpresa);

			// salvarUsuario takes no argument, so setUsuario re-points the single service at each
			// user before every save.
			try {
				usuarioService.setUsuario(usuario);
				usuarioService.salvarUsuario();
			} catch (Exception ex) {
				throw new Exception("Não foi possível liberar o acesso dos usuários para a empresa", ex);
			}
		}

		log.info("Sucesso ao liberar acesso a todos os usuários");
	}

	/**
	 * At most one branch runs because of the else-if chain, and a state outside the nine codes
	 * imports nothing. A null municipio or estado throws here, after the empresa is already saved,
	 * and salvarRegistro reports it as a general error.
	 */
	private void verificarParametrosICMSEstado() {

		/** PR */
		if ((empresa.getMunicipio().getEstado().getSigla().equals("PR")) && (new ParametroICMSService().findParametroByEstado(empresa.getMunicipio().getEstado()) == null)) {
			// Example: an empresa in PR with no ParametroICMS for its estado imports the PR table,
			// while one in PR that already has parameters skips every branch.
			importarParametrosICMS("PR");
		}

		/** SP */
		else if ((empresa.getMunicipio().getEstado().getSigla().equals("SP")) && (new ParametroICMSService().findParametroByEstado(empresa.getMunicipio().getEstado()) == null)) {
			importarParametrosICMS("SP");
		}

		/** MS */
		else if ((empresa.getMunicipio().getEstado().getSigla().equals("MS")) && (new ParametroICMSService().findParametroByEstado(empresa.getMunicipio().getEstado()) == null)) {
			importarParametrosICMS("MS");
		}

		/** BA */
		else if ((empresa.getMunicipio().getEstado().getSigla().equals("BA")) && (new ParametroICMSService().findParametroByEstado(empresa.getMunicipio().getEstado()) == null)) {
			importarParametrosICMS("BA");
		}

		/** ES */
		else if ((empresa.getMunicipio().getEstado().getSigla().equals("ES")) && (new ParametroICMSService().findParametroByEstado(empresa.getMunicipio().getEstado()) == null)) {
			importarParametrosICMS("ES");
		}

		/** GO */
		else if ((empresa.getMunicipio().getEstado().getSigla().equals("GO")) && (new ParametroICMSService().findParametroByEstado(empresa.getMunicipio().getEstado()) == null)) {
			importarParametrosICMS("GO");
		}

		/** MA */
		else if ((empresa.getMunicipio().getEstado().getSigla().equals("MA")) && (new ParametroICMSService().findParametroByEstado(empresa.getMunicipio().getEstado()) == null)) {
			importarParametrosICMS("MA");
		}

		/** RS */
		else if ((empresa.getMunicipio().getEstado().getSigla().equals("RS")) && (new ParametroICMSService().findParametroByEstado(empresa.getMunicipio().getEstado()) == null)) {
			importarParametrosICMS("RS");
		}

		/** MG */
		else if ((empresa.getMunicipio().getEstado().getSigla().equals("MG")) && (new ParametroICMSService().findParametroByEstado(empresa.getMunicipio().getEstado()) == null)) {
			importarParametrosICMS("MG");
		}
	}

	private void importarParametrosICMS(final String estado) {
		try {
			// The command runs directly with a null event. An ExecutionException is logged and
			// shown but not rethrown, so salvarRegistro still returns OK_STATUS.
			new ImportarTabelaParametrosNCMCommand(estado).execute(null);
		} catch (ExecutionException e) {
			log.error("Erro ao abrir command de importação de parâmetros de ICMS");
			MessageHelper.openErrorStatus("Erro ao abrir tela de importação de parâmetros de ICMS", e.getMessage());
		}
	}

	private void prepararCadastroClienteFornecedor() {
		ClienteFornecedor cliente = new ClienteFornecedor();
		montaDadosCliente(cliente);

		new ClienteFornecedorService().salvar(cliente);

		// This second save stores the cliFor reference that montaDadosCliente set on the empresa.
		salvarEmpresa();
	}

	/**
	 * Copies the empresa's fields onto the cliente, passes CEP, phones and número through
	 * FormatterHelper.onlyNumber, and ends by linking the cliente through setCliFor.
	 */
	private void montaDadosCliente(ClienteFornecedor cliente) {
		cliente.setEmpresa(getEmpresa());
		cliente.setRazaoSocial(getEmpresa().getRazaoSocial());
		cliente.setCep(FormatterHelper.onlyNumber(getEmpresa().getCep()));
		cliente.setCpfCnpj(getEmpresa().getCnpj());
		cliente.setContribuicaoIcms(getEmpresa().getContribuicaoIcms());
		cliente.setTipoRegistro("J");
		cliente.setInscricaoMunicipal(getEmpresa().getInscricaoMunicipal());
		cliente.setEndereco(getEmpresa().getEndereco());
		cliente.setBairro(getEmpresa().getBairro());
		cliente.setMunicipio(getEmpresa().getMunicipio());
		cliente.setComplemento(getEmpresa().getComplemento());
		cliente.setTelefone(getEmpresa().getTelefone());
		cliente.setCelular(getEmpresa().getCelular());
		cliente.setInscricaoEstadual(getEmpresa().getInscricaoEstadual());

		// A phone written as "a/b" is split: the part before the slash becomes the phone and the
		// part after it the mobile, replacing the mobile copied above. A value with nothing after
		// the slash gives an empty mobile.
		if (getEmpresa().getTelefone() != null) {
			if (getEmpresa().getTelefone().contains("/")) {
				// The -1 limit keeps trailing empty parts, so fones[1] exists even when the slash
				// ends the string. For "A/B/C" only A and B are used and C is dropped.
				String[] fones = getEmpresa().getTelefone().split("/", -1);
				cliente.setTelefone(FormatterHelper.onlyNumber(fones[0]));
				cliente.setCelular(FormatterHelper.onlyNumber(fones[1]));
			} else {
				cliente.setTelefone(FormatterHelper.onlyNumber(getEmpresa().getTelefone()));
			}
		}

		cliente.setNumero(FormatterHelper.onlyNumber(getEmpresa().getNumero()));

		// getNomeFantasia is dereferenced without a null check, so a null value throws; an empty
		// one falls back to the razão social.
		if (!getEmpresa().getNomeFantasia().isEmpty()) {
			cliente.setNomeFantasia(getEmpresa().getNomeFantasia());
		} else {
			cliente.setNomeFantasia(getEmpresa().getRazaoSocial());
		}

		cliente.setEmail(getEmpresa().getEmail());

		empresa.setCliFor(cliente);
	}
}
