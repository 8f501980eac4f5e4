package br.com.velvonor.ecf.aplicacao.commands;

/**
 * Uma etiqueta de ordem de serviço (relatório de etiquetas 3,8x2,1); com todos os campos nulos,
 * uma etiqueta em branco, para pular as posições já usadas da folha.
 */
public class GerarEtiquetaVaziaOrdemServico {

	private final Long id;
	private final Long numeroOrdem;
	private final String cliente;
	private final String telefone;

	public GerarEtiquetaVaziaOrdemServico(Long id, Long numeroOrdem, String cliente, String telefone) {
		this.id = id;
		this.numeroOrdem = numeroOrdem;
		this.cliente = cliente;
		this.telefone = telefone;
	}

	public Long getId() {
		return id;
	}

	public Long getNumeroOrdem() {
		return numeroOrdem;
	}

	public String getCliente() {
		return cliente;
	}

	public String getTelefone() {
		return telefone;
	}

	@Override
	public String toString() {
		// Only numeroOrdem decides whether the label is blank: when it is null, "(vazia)" is
		// printed even if cliente is set. Otherwise a null cliente prints as "null".
		return "Etiqueta OS " + (numeroOrdem == null ? "(vazia)" : numeroOrdem + " - " + cliente);
	}
}
