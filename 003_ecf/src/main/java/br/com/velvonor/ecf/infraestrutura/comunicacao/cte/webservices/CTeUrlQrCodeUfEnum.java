/*
 * Maps each of seven constants to four fixed URL strings read through getters. urlProducao and
 * urlHomologacao end with a question mark, while urlChave and urlChaveHomologacao hold the same
 * addresses without it.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.webservices;

public enum CTeUrlQrCodeUfEnum {
	/**
	 * Constructor arguments are positional strings in the order urlProducao, urlHomologacao,
	 * urlChave, urlChaveHomologacao. Swapping two of them still compiles, but a getter then
	 * returns the wrong URL.
	 */
	PR("http://www.fazenda.pr.gov.br/cte/qrcode?",
			"http://www.fazenda.pr.gov.br/cte/qrcode?",
			"http://www.fazenda.pr.gov.br/cte/qrcode",
			"http://www.fazenda.pr.gov.br/cte/qrcode"),
	SP("https://nfe.fazenda.sp.gov.br/CTeConsulta/qrCode?",
			"https://homologacao.nfe.fazenda.sp.gov.br/CTeConsulta/qrCode?",
			"https://nfe.fazenda.sp.gov.br/CTeConsulta/qrCode",
			"https://homologacao.nfe.fazenda.sp.gov.br/CTeConsulta/qrCode"),
	MS("http://www.dfe.ms.gov.br/cte/qrcode?", 
			"http://www.dfe.ms.gov.br/cte/qrcode?",
			"http://www.dfe.ms.gov.br/cte/qrcode", "http://www.dfe.ms.gov.br/cte/qrcode"), 
	SVRS("https://dfe-portal.svrs.rs.gov.br/cte/qrCode?", 
			"https://dfe-portal.svrs.rs.gov.br/cte/qrCode?",
			"https://dfe-portal.svrs.rs.gov.br/cte/qrCode", 
			"https://dfe-portal.svrs.rs.gov.br/cte/qrCode"),
	SVSP("https://nfe.fazenda.sp.gov.br/CTeConsulta/qrCode?", 
			"https://homologacao.nfe.fazenda.sp.gov.br/CTeConsulta/qrCode?",
			"https://nfe.fazenda.sp.gov.br/CTeConsulta/qrCode",
			"https://homologacao.nfe.fazenda.sp.gov.br/CTeConsulta/qrCode"),
	MG("https://cte.fazenda.mg.gov.br/portalcte/sistema/qrcode.xhtml?",
			"https://cte.fazenda.mg.gov.br/portalcte/sistema/qrcode.xhtml?",
			"https://cte.fazenda.mg.gov.br/portalcte/sistema/qrcode.xhtml",
			"https://cte.fazenda.mg.gov.br/portalcte/sistema/qrcode.xhtml"),
	MT("https://www.sefaz.mt.gov.br/cte/qrcode?",
			"https://homologacao.sefaz.mt.gov.br/cte/qrcode?",
			"https://www.sefaz.mt.gov.br/cte/qrcode",
			"https://homologacao.sefaz.mt.gov.br/cte/qrcode");
			

	/**
	 * Set once in the constructor and exposed only through getters. PR, MS, SVRS and MG pass the
	 * same strings for both environments. SP, SVSP and MT give the homologacao pair a separate
	 * host, and SVSP repeats SP's four strings.
	 */
	private String urlProducao;
	private String urlHomologacao;
	private String urlChave;
	private String urlChaveHomologacao;

	CTeUrlQrCodeUfEnum(String urlProducao, String urlHomologacao, String urlChave, String urlChaveHomologacao) {
		this.urlProducao = urlProducao;
		this.urlHomologacao = urlHomologacao;
		this.urlChave = urlChave;
		this.urlChaveHomologacao = urlChaveHomologacao;
	}

	public String getUrlProducao() {
		return urlProducao;
	}

	public String getUrlHomologacao() {
		return urlHomologacao;
	}
	
	public String getUrlChave() {
		return urlChave;
	}
	
	public String getUrlChaveHomologacao() {
		return urlChaveHomologacao;
	}
	
}
