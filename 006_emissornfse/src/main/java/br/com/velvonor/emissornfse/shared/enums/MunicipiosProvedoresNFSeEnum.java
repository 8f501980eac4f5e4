/*
 * Maps Brazilian municipalities to the NFS-e emission route used for each. Every constant pairs a
 * provider (ProvedorNFSeEnum) with a municipal standard (PadraoProvedorNfseEnum), a provider-side
 * code, the numeric IBGE municipality code, a display name and a state abbreviation. The private
 * constructor fixes this data when the class loads, and plain getters read it back. The static
 * lookups scan values() in declaration order and always filter by provider first: Equiplano rows
 * are found by a substring of the name, TecnoSpeed API rows by exact IBGE code, and any provider's
 * rows can be listed together. Each lookup returns or keeps the earliest matches, so reordering
 * constants changes which row a lookup yields.
 */
package br.com.velvonor.emissornfse.shared.enums;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Each constant is one municipality row. The same municipality can appear under different
 * providers, as Toledo does, so a city name or IBGE code alone is not a unique key. The static
 * finders here narrow by provider before comparing anything else.
 */
public enum MunicipiosProvedoresNFSeEnum {
    
    /**
     * Arguments are, in order: provider, standard, provider code, IBGE code, name, UF. In the
     * Equiplano block the provider code is a short number unrelated to the IBGE code, e.g. "3"
     * here against 4109708. That means codigo and codigoIbge cannot be used in place of each
     * other.
     */
    IBATI(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "3"     , 4109708 , "Ibaiti"                      , "PR"), 
    QUEDAS_IGUACU(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "6"     , 4120903 , "Quedas do Iguaçu"            , "PR"), 
    /**
     * Names keep their accents, and findMunicipioEquiplano matches with String.contains, which is
     * case- and accent-sensitive. "Candói" or "andó" finds this row, but "Candoi" returns null.
     * This is also the first Equiplano name containing "an", so a search for "an" returns it
     * rather than Capanema or Laranjeiras do Sul further down.
     */
    CANDOI(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "7"     , 4104428 , "Candói"                      , "PR"), 
    GUARATUBA(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "9"     , 4109609 , "Guaratuba"                   , "PR"), 
    MISSAL(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "12"    , 4116059 , "Missal"                      , "PR"), 
    RIO_AZUL(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "19"    , 4122008 , "Rio Azul"                    , "PR"), 
    BALSA_NOVA(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "23"    , 4102307 , "Balsa Nova"                  , "PR"), 
    PRUDENTOPOLIS(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "28"    , 4120606 , "Prudentópolis"               , "PR"), 
    FRANCISCO_BELTRAO(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "35"    , 4108403 , "Francisco Beltrão"           , "PR"), 
    PRANCHITA(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "47"    , 4120358 , "Pranchita"                   , "PR"), 
    CAPANEMA(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "50"    , 4104501 , "Capanema"                    , "PR"), 
    IMBIAVA(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "52"    , 4110102 , "Imbituva"                    , "PR"), 
    LARANJEIRAS_SUL(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "53"    , 4113304 , "Laranjeiras do Sul"          , "PR"), 
    CAFELANDIA(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "57"    , 4103453 , "Cafelândia"                  , "PR"), 
    SANTO_ANTONIO_SUDOESTE(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "58"    , 4124400 , "Santo Antônio do Sudoeste"   , "PR"), 
    SENGES(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "61"    , 4126306 , "Sengés"                      , "PR"), 
    DOIS_VIZINHOS(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "68"    , 4107207 , "Dois Vizinhos"               , "PR"), 
    /**
     * Shares IBGE code 4127700 with TOLEDO_TECNO_SPEED. A name search for "Toledo" reaches this
     * row because findMunicipioEquiplano only looks at EQUIPLANO-provider rows. An IBGE search
     * reaches the other row because findMunicipioTecnoSpeed only looks at TECNO_SPEED_API rows.
     */
    TOLEDO(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "136"   , 4127700 , "Toledo"                      , "PR"), 
    GUAMIRANGA(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "137"   , 4108957 , "Guamiranga"                   , "PR"), 
    CARAMBEI(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "141"   , 4104659 , "Carambeí"                    , "PR"), 
    IBIPORA(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "332"   , 4109807 , "Ibiporã"                     , "PR"), 
    CAPITAO_LEONIDAS_MARQUES(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "866"   , 4104600 , "Capitão Leônidas Marques"   , "PR"), 
    /**
     * Last of the 23 rows whose provider is EQUIPLANO. getMunicipiosByProvedor(EQUIPLANO) returns
     * exactly these 23, in this order.
     */
    OURO_VERDE_DO_OESTE(ProvedorNFSeEnum.EQUIPLANO, PadraoProvedorNfseEnum.EQUIPLANO, "197"    , 4117453 , "Ouro Verde do Oeste"         , "PR"),
    
    /**
     * ISS_NET rows use the IBGE code, as text, for codigo as well. No finder in this enum searches
     * ISS_NET rows by name or code. They are reachable only through
     * getMunicipiosByProvedor(ISS_NET), which returns these six rows in declaration order.
     */
    JACAREI(ProvedorNFSeEnum.ISS_NET, PadraoProvedorNfseEnum.ISSNETONLINE, "3524402", 3524402, "Jacareí", "SP"),
    PRAIA_GRANDE(ProvedorNFSeEnum.ISS_NET, PadraoProvedorNfseEnum.ISSNETONLINE, "3541000", 3541000, "Praia Grande", "SP"), 
    PRESIDENTE_VENCESLAU(ProvedorNFSeEnum.ISS_NET, PadraoProvedorNfseEnum.ISSNETONLINE, "3541505", 3541505, "Presidente Venceslau", "SP"), 
    SAO_VICENTE(ProvedorNFSeEnum.ISS_NET, PadraoProvedorNfseEnum.ISSNETONLINE, "3551009", 3551009, "São Vicente", "SP"), 
    /**
     * Provider and standard vary independently: this row is served through ISS_NET but carries the
     * EMBRAS standard. Code that branches on getPadrao() therefore cannot infer the provider, and
     * the provider does not fix the standard either.
     */
    PINDAMONHANGABA(ProvedorNFSeEnum.ISS_NET, PadraoProvedorNfseEnum.EMBRAS, "3538006", 3538006, "Pindamonhangaba", "SP"), 
    SIDROLANDIA(ProvedorNFSeEnum.ISS_NET, PadraoProvedorNfseEnum.ISSNETONLINE, "5007901", 5007901, "Sidrolândia", "MS"), 
    

	
    /**
     * From here to the end of the list, every row uses TECNO_SPEED_API. findMunicipioTecnoSpeed
     * locates these rows by the int IBGE code, not by name or by codigo.
     */
    ALMIRANTE_TAMANDARE(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4100400", 4100400, "Almirante Tamandaré", "PR"), 
    APUCARANA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GOVBR, "4101408", 4101408, "Apucarana", "PR"), 
    ASSIS_CHATEAUBRIAND(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GOVBR, "4102000", 4102000, "Assis Chateaubriand", "PR"),
    ARAPONGAS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.IPM, "4101507", 4101507, "Arapongas", "PR"),
    ARAUCARIA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.IPM, "4101804", 4101804, "Araucária", "PR"),
    ASTORGA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SIMPLISS, "4102109", 4102109, "Astorga", "PR"), 
    BANDEIRANTES(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SIMPLISS, "4102406", 4102406, "Bandeirantes", "PR"), 
    BARRACAO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4102604", 4102604, "Barracão", "PR"),
    CAMBARA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.MAISISS, "4103602", 4103602, "Cambará", "PR"),
    CAMPINA_GRANDE_DO_SUL(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.MAISISS, "4104006", 4104006, "Campina Grande do Sul", "PR"),
    CAMPO_LARGO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.IPM, "4104204", 4104204, "Campo Largo", "PR"), 
    CAMPO_MOURAO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.IPM, "4104303", 4104303, "Campo Mourão", "PR"), 
    CAMBE(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.ENOTAFISCAL, "4103701", 4103701, "Cambé", "PR"),
    CASTRO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.IPM, "4104907", 4104907, "Castro", "PR"), 
    /**
     * codigo here is "400101", not the text of codigoIbge 4104808. Code that needs the IBGE value
     * should call getCodigoIbge rather than parse getCodigo.
     */
    CASCAVEL(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.IPM, "400101", 4104808, "Cascavel", "PR"), 
	CIANORTE(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SIGISS, "4105508", 4105508, "Cianorte", "PR"), 
    COLOMBO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.IPM, "4105805", 4105805, "Colombo", "PR"), 
    CORNELIO_PROCOPIO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4106407", 4106407, "Cornélio Procópio", "PR"), 
    /**
     * getPadrao() returns CURITIBA for this row. Standards are separate enum values that any
     * number of rows may share, so a standard's name says nothing about which or how many rows use
     * it.
     */
    CURITIBA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.CURITIBA, "4106902", 4106902, "Curitiba", "PR"),

    ENGENHEIRO_BELTRAO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4107504", 4107504, "Engenheiro Beltrão", "PR"),
    FAZENDA_RIO_GRANDE(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4107652", 4107652, "Fazenda Rio Grande", "PR"), 
    FIGUEIRA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4107751", 4107751, "Figueira", "PR"), 
    FOZ_DO_IGUACU(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.LEXSON, "4108304", 4108304, "Foz do Iguaçu", "PR"), 
    GOIOERE(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4108601", 4108601, "Goioerê", "PR"),
    GUAIRA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.IPM, "4108809", 4108809, "Guaíra", "PR"),
    /**
     * GOVBR20 and GOVBR are distinct constants, as are IPM20 and IPM, and ISSNETONLINE20 and
     * ISSNETONLINE. Checks on getPadrao must name the exact value, because related standards are
     * not grouped.
     */
    GUARAPUAVA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GOVBR20, "4109401", 4109401, "Guarapuava", "PR"), 

    JACAREZINHO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GOVBR, "4111803", 4111803, "Jacarezinho", "PR"), 
    JAGUARIAIVA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4112009", 4112009, "Jaguariaíva", "PR"), 
    JANDAIA_DO_SUL(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GOVBR, "4112108", 4112108, "Jandaia do Sul", "PR"), 

    IRACEMA_DO_OESTE(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4110656", 4110656, "Iracema do Oeste", "PR"), 
    ITAIPULANDIA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GOVBR, "4110953", 4110953, "Itaipulândia", "PR"), 
    LINDOESTE(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4113452", 4113452, "Lindoeste", "PR"), 
    LONDRINA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.LONDRINA, "4113700", 4113700, "Londrina", "PR"), 
	MARECHAL_CANDIDO_RONDON(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.IPM, "4114609", 4114609, "Marechal Cândido Rondon", "PR"), 
	MARIALVA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.MAISISS, "4114807", 4114807, "Marialva", "PR"),
    MARINGA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.MARINGA, "4115200", 4115200, "Maringá", "PR"),
    MEDIANEIRA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GOVBR, "4115804", 4115804, "Medianeira", "PR"), 
    MUNHOZ_DE_MELO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4116307", 4116307, "Munhoz de Melo", "PR"), 
    NOVA_ESPERANCA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.MAISISS, "4116901", 4116901, "Nova Esperança", "PR"), 
    PALMEIRA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.MAISISS, "4117701", 4117701, "Palmeira", "PR"), 
    PALOTINA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.MAISISS, "4117909", 4117909, "Palotina", "PR"), 
    PARANAGUA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "4118204", 4118204, "Paranaguá", "PR"), 
	PARANAVAI(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4118402", 4118402, "Paranavaí", "PR"),
	PATO_BRANCO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GOVBR20, "4118501", 4118501, "Pato Branco", "PR"),
    PAULA_FREITAS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4118600", 4118600, "Paula Freitas", "PR"),
	PINHAIS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.IPM, "4119152", 4119152, "Pinhais", "PR"), 
    PIRAQUARA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.MAISISS, "4119509", 4119509, "Piraquara", "PR"), 
    PONTA_GROSSA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.MAISISS, "4119905", 4119905, "Ponta Grossa", "PR"), 
    PORECATU(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SIMPLISS, "4120002", 4120002, "Porecatu", "PR"), 
    
    ROLANDIA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GOVBR, "4122404", 4122404, "Rolândia", "PR"), 
    SANTA_HELENA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.IPM, "4123501", 4123501, "Santa Helena", "PR"), 
    SANTA_TEREZA_DO_OESTE(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4124020", 4124020, "Santa Tereza do Oeste", "PR"),
    SANTA_TEREZINHA_DE_ITAIPU(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GOVBR20, "4124053", 4124053, "Santa Terezinha de Itaipu", "PR"), 
    SANTO_ANTONIO_DA_PLATINA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GOVBR, "4124103", 4124103, "Santo Antônio da Platina", "PR"),
    SAO_JOSE_DOS_PINHAIS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.DEVEL, "4125506", 4125506, "São José dos Pinhais", "PR"), 
    SAO_MATEUS_DO_SUL(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4125605", 4125605,"São Mateus do Sul", "PR"), 
    SAO_PEDRO_DO_IGUACU(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4125753", 4125753, "São Pedro do Iguaçu", "PR"), 
    SARANDI(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SIGISS, "4126256", 4126256, "Sarandi", "PR"), 
    TELEMACO_BORBA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.IPM, "4127106", 4127106, "Telêmaco Borba", "PR"), 
    TIJUCAS_DO_SUL(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4127601", 4127601, "Tijucas do Sul", "PR"), 
    /**
     * Has the same municipality and IBGE code as TOLEDO above, and its standard is EQUIPLANO, yet
     * its provider is TECNO_SPEED_API. So it is left out of findMunicipioEquiplano and
     * getMunicipiosByProvedor(EQUIPLANO), and it is what findMunicipioTecnoSpeed(4127700) returns.
     */
    TOLEDO_TECNO_SPEED(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.EQUIPLANO, "4127700", 4127700, "Toledo", "PR"), 
    UMUARAMA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "4128104", 4128104, "Umuarama", "PR"), 
    UNIAO_DA_VITORIA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4128203", 4128203, "União da Vitória", "PR"),  

	VERA_CRUZ_DO_OESTE(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4128559", 4128559, "Vera Cruz do Oeste", "PR"),
	VITORINO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4128708", 4128708, "Vitorino", "PR"),
    WENCESLAU_BRAZ(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4128500", 4128500, "Wenceslau Braz", "PR"),

	/**
	 * Another EQUIPLANO-standard row under the TECNO_SPEED_API provider. A name search for
	 * "Realeza" through findMunicipioEquiplano returns null; only findMunicipioTecnoSpeed(4121406)
	 * or getMunicipiosByProvedor(TECNO_SPEED_API) reaches it.
	 */
	REALEZA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.EQUIPLANO, "4121406", 4121406, "Realeza", "PR"),
	
	// SAO PAULO
	AMERICANA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.TIPLAN, "3501608", 3501608, "Americana", "SP"), 
    AMPARO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3501905", 3501905, "Amparo", "SP"),
    ANDRADINA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SISTEMAS4R, "3502101", 3502101, "Andradina", "SP"),
    ARARAQUARA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3503208", 3503208, "Araraquara", "SP"),
    ARUJA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SIL, "3503901", 3503901, "Arujá", "SP"), 
    ATIBAIA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.COTIA, "3504107", 3504107, "Atibaia", "SP"),
    AVARE(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.FIORILLI, "3504503", 3504503, "Avaré", "SP"),
    
    BARUERI(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BARUERISP, "3505708", 3505708, "Barueri", "SP"),
    BAURU(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BAURU, "3506003", 3506003, "Bauru", "SP"),
    BARIRI(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.FIORILLI, "3505203", 3505203, "Bariri", "SP"),
    BERTIOGA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3506359", 3506359, "Bertioga", "SP"), 
    BOTUCATU(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SIGISS, "3507506", 3507506, "Botucatu", "SP"), 
    
    CEDRAL(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.FIORILLI, "3511300", 3511300, "Cedral", "SP"),
    CAJAMAR(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GEISWEB, "3509205", 3509205, "Cajamar", "SP"), 
    CAMPINAS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.DSF, "3509502", 3509502, "Campinas", "SP"),
    CAPIVARI(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3510401", 3510401, "Capivari", "SP"), 
    CARAGUATATUBA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3510500", 3510500, "Caraguatatuba", "SP"),
    CARAPICUIBA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SIMPLISS, "3510609", 3510609, "Carapicuíba", "SP"), 
    CACAPAVA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.CONAM, "3508504", 3508504, "Caçapava", "SP"), 
    CATANDUVA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GOVBR20, "3511102", 3511102, "Catanduva", "SP"), 
    
    DIADEMA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3513801", 3513801, "Diadema", "SP"), 
    
    EMBU_GUACU(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3515103", 3515103, "EmbuGuacu", "SP"), 
    
    FRANCA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3516200", 3516200, "Franca", "SP"), 
    
    GUARAREMA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3518305", 3518305, "Guararema", "SP"), 
    GUARUJA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3518701", 3518701, "Guarujá", "SP"), 
    GUARULHOS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3518800", 3518800, "Guarulhos", "SP"), 
    
    HORTOLANDIA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3519071", 3519071, "Hortolândia", "SP"), 
    
    ITAQUAQUECETUBA (ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SIL, "3523107", 3523107, "Itaquaquecetuba", "SP"), 
    ITAPETININGA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SISTEMAS4R, "3522307", 3522307, "Itapetininga", "SP"), 
    ITAPEVA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.PRODATA, "3522406", 3522406, "Itapeva", "SP"), 
    ITARARE(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SISTEMAS4R, "3523206", 3523206, "Itararé", "SP"), 
    ITATIBA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SIL, "3523404", 3523404, "Itatiba", "SP"), 
    ITU(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3523909", 3523909, "Itu", "SP"), 
    
    JABOTICABAL(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3524303", 3524303, "Jaboticabal", "SP"),
    JANDIRA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SIL, "3525003", 3525003, "Jandira", "SP"), 
    JARDINOPOLIS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3525102", 3525102, "Jardinópolis", "SP"), 
    JAU(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.CONAM, "3525300", 3525300, "Jaú", "SP"), 
    JUNDIAI(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3525904", 3525904, "Jundiaí", "SP"), 
    
    LIMEIRA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.CONAM, "3526902", 3526902, "Limeira", "SP"), 
    
    MAIRIPORA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.CONAM, "3528502", 3528502, "Mairiporã", "SP"), 
    MARILIA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SIGISS, "3529005", 3529005, "Marília", "SP"),
    MATAO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3529302", 3529302, "Matão", "SP"), 
    MAUA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3529401", 3529401, "Mauá", "SP"), 
    MOGI_DAS_CRUZES(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SIL, "3530607", 3530607, "Mogi das Cruzes", "SP"), 
    MORRO_AGUDO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3531902", 3531902, "Morro Agudo", "SP"), 
    
    NAZARE_PAULISTA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "3532405", 3532405, "Nazaré Paulista", "SP"), 
    
    OLIMPIA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3533908", 3533908, "Olímpia", "SP"), 
    OSASCO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.OSASCO, "3534401", 3534401, "Osasco", "SP"), 
    
    PAULINIA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3536505", 3536505, "Paulínia", "SP"), 
    PEDREIRA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.FIORILLI, "3537107", 3537107, "Pedreira", "SP"), 
    PIRACICABA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SIMPLISS, "3538709", 3538709, "Piracicaba", "SP"), 
    POA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.CONAM, "3539806", 3539806, "Poá", "SP"),
    PORTO_FELIZ(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SISTEMAS4R, "3540606", 3540606, "Porto Feliz", "SP"), 
    PORTO_FERREIRA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3540705", 3540705, "Porto Ferreira", "SP"), 
    PRESIDENTE_PRUDENTE(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SIMPLISS, "3541406", 3541406, "Presidente Prudente", "SP"), 
    
    REGISTRO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3542602", 3542602, "Registro", "SP"), 
    RIBEIRAO_PIRES(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3543303", 3543303, "Ribeirão Pires", "SP"), 
    RIBEIRAO_PRETO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3543402", 3543402, "Ribeirão Preto", "SP"), 
    RIO_CLARO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3543907", 3543907, "Rio Claro", "SP"),
    
    SALTO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.OBARATEC, "3545209", 3545209, "Salto", "SP"), 
    SANTA_RITA_DO_PASSA_QUATRO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3547502", 3547502, "Santa Rita do Passa Quatro", "SP"), 
    SANTO_ANDRE(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3547809", 3547809, "Santo André", "SP"), 
    SANTOS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3548500", 3548500, "Santos", "SP"),
    SAO_BERNARDO_DO_CAMPO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3548708", 3548708, "São Bernardo do Campo", "SP"), 
    SAO_CAETANO_DO_SUL(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3548807", 3548807, "São Caetano do Sul", "SP"), 
    SAO_CARLOS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3548906", 3548906, "São Carlos", "SP"), 
    SAO_JOAO_DA_BOA_VISTA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SIMPLISS, "3549102", 3549102, "São João da Boa Vista", "SP"), 
    SAO_JOSE_DO_RIO_PARDO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.EDDY_DATA, "3549706", 3549706, "São José do Rio Pardo", "SP"),
    SAO_JOSE_DO_RIO_PRETO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3549805", 3549805, "São José do Rio Preto", "SP"), 
    SAO_JOSE_DOS_CAMPOS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3549904", 3549904, "São José dos Campos", "SP"), 
    SAO_PAULO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SAOPAULO, "3550308", 3550308, "São Paulo", "SP"), 
    SAO_ROQUE(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3550605", 3550605, "São Roque", "SP"), 
    SAO_SEBASTIAO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3550704", 3550704, "São Sebastião", "SP"), 
    SOROCABA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.DSF, "3552205", 3552205, "Sorocaba", "SP"), 
    SUMARE(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SIGISS, "3552403", 3552403, "Sumaré", "SP"), 
    SUZANO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3552502", 3552502, "Suzano", "SP"),
    
    TABOAO_DA_SERRA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.CONAM, "3552809", 3552809, "Taboão da Serra", "SP"),
    TAQUARITINGA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3553708", 3553708, "Taquaritinga", "SP"),
	TEODORO_SAMPAIO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GOVBR20, "3554300", 3554300, "Teodoro Sampaio", "SP"),

	UBATUBA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3555406", 3555406, "Ubatuba", "SP"),
    
    VALINHOS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SIGISS, "3556206", 3556206, "Valinhos", "SP"), 
    VARZEA_PAULISTA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GOVDIGITAL, "3556503", 3556503, "Várzea Paulista", "SP"), 
    VINHEDO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.PRESCON, "3556701", 3556701, "Vinhedo ", "SP"),
    
    /**
     * The ISSNETONLINE standard does not imply the ISS_NET provider. This row belongs to
     * TECNO_SPEED_API, as do Dourados, Cuiabá and the Goiás rows with the same standard.
     * getMunicipiosByProvedor(ISS_NET) leaves it out, and findMunicipioTecnoSpeed(3502804) finds
     * it.
     */
    ARACATUBA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.ISSNETONLINE, "3502804", 3502804, "Araçatuba ", "SP"),
    INDAIATUBA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.DEISS, "3520509", 3520509, "Indaiatuba ", "SP"),
    SANTA_BARBARA_DO_OESTE(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SIGISSWEB, "3545803", 3545803, "Santa Barbara Do Oeste", "SP"),
    
	// BAHIA
    ALAGOINHAS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.WEBISS20, "2900702", 2900702, "Alagoinhas", "BA"),
	BARREIRAS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SAATRI, "2903201", 2903201, "Barreiras", "BA"),
    CAMACARI(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.CPQD, "2905701", 2905701, "Camaçari", "BA"), 

    FEIRA_DA_SANTANA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.WEBISS, "2910800", 2910800, "Feira de Santana", "BA"), 
    
    ILHEUS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.EL, "2913606", 2913606, "Ilhéus", "BA"), 
    ITAMARAJU(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "2915601", 2915601, "Itamaraju", "BA"), 
    ITABUNA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.WEBISS20, "2914802", 2914802, "Itabuna", "BA"), 
    
    LAURO_DE_FREITAS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.METROPOLIS, "2919207", 2919207, "Lauro de Freitas", "BA"), 

	NOVA_VICOSA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "2923001", 2923001, "Nova Viçosa", "BA"),

	SALVADOR(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SALVADOR, "2927408", 2927408, "Salvador", "BA"), 
    
	VITORIA_DA_CONQUISTA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.WEBISS, "2933307", 2933307, "Vitória da Conquista", "BA"), 

	LUIZ_EDUARDO_MAGALHAES(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.WEBISS, "2919553", 2919553, "Luiz Eduardo Magalhães", "BA"), 
	ALCOBACA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SAATRI, "2900801", 2900801, "Alcobaça", "BA"), 
	PORTO_SEGURO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.WEBISS20, "2925303", 2925303, "Porto Seguro", "BA"),

    // AC
	TARAUACA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "1200609", 1200609, "Tarauacá", "AC"), 

    //MS
	ARAL_MOREIRA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "5001243", 5001243, "Aral Moreira", "MS"), 
    CAMPO_GRANDE(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.DSF, "5002704", 5002704, "Campo Grande", "MS"), 
    CHAPADAO_DO_SUL(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.FIORILLI, "5002951", 5002951, "Chapadão do Sul", "MS"), 
	DEODAPOLIS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "5003454", 5003454, "Deodápolis", "MS"), 
	FATIMA_DO_SUL(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "5003801", 5003801, "Fátima do Sul", "MS"), 
    ITAQUIRAI(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "5004601", 5004601, "Itaquiraí", "MS"),
	MUNDO_NOVO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "5005681", 5005681, "Mundo Novo", "MS"), 
	NAVIRAI(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GOVBR, "5005707", 5005707, "Naviraí", "MS"),     
    NOVA_ALVORADA_DO_SUL(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.FIORILLI, "5006002", 5006002, "Nova Alvorada do Sul", "MS"), 
    NOVA_ANDRADINA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "5006200", 5006200, "Nova Andradina", "MS"), 
    SANTA_RITA_DO_PARDO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "5007554", 5007554, "Santa Rita do Pardo", "MS"), 
    RIO_VERDE_DE_MATO_GROSSO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "5007406", 5007406, "Rio Verde de Mato Grosso", "MS"), 
    TRES_LAGOAS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.NEA, "5008305", 5008305, "Três Lagoas", "MS"),
    DOURADOS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.ISSNETONLINE, "5003702", 5003702, "Dourados", "MS"), 
    
	// RR
	BOA_VISTA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SAATRI, "1400100", 1400100, "Boa Vista", "RR"),

	//MT
	SINOP(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.COPLAN, "5107909", 5107909, "Sinop", "MT"), 
    CUIABA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.ISSNETONLINE, "5103403", 5103403, "Cuiabá", "MT"), 
    GUARANTA_DO_NORTE(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.COPLAN, "5104104", 5104104, "Guarantã do Norte", "MT"), 
    RONDONOPOLIS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.AGILI, "5107602", 5107602, "Rondonópolis", "MT"), 
    PEIXOTO_DE_AZEVEDO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.COPLAN, "5106422", 5106422, "Peixoto de Azevedo", "MT"), 
    VILA_RICA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "5108600", 5108600, "Vila Rica", "MT"), 

	//PE
	RECIFE(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.TIPLAN, "2611606", 2611606, "Recife", "PE"),
	CABO_DE_SANTO_AGOSTINHO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.TINUS, "2602902", 2602902, "Cabo de Santo Agostinho", "PE"),

    //RJ
	CAMPOS_DOS_GOYTACAZES(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3301009", 3301009, "Campos dos Goytacazes", "RJ"), 
    RIO_DE_JANEIRO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.ABRASF, "3304557", 3304557, "Rio de Janeiro", "RJ"),
    DUQUE_DE_CAXIAS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.ISSNETONLINE20, "3301702", 3301702, "Duque de Caxias", "RJ"), 
    
    //GO
    APARECIDA_DE_GOIANIA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.ISSNETONLINE, "5201405", 5201405, "Aparecida de Goiânia", "GO"), 
    GOIANIA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.ISSNETONLINE, "5208707", 5208707, "Goiânia", "GO"), 
	PALMEIRA_DE_GOAIS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.ARRECADANET, "5215702", 5215702, "Palmeiras de Goiais", "GO"), 
    /**
     * The constant name contains a non-ASCII letter, which Java identifiers allow. valueOf and
     * name() use it exactly, so valueOf("CACU") does not resolve to this row.
     */
    CAÇU(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.ARRECADANET, "5204300", 5204300, "Caçu", "GO"),
    JATAI(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.ISSWEB, "5211909", 5211909, "Jataí", "GO"),
    
    //SC
    PORTO_UNIAO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4213609", 4213609, "Porto União", "SC"), 
	NAVEGANTES(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BETHA, "4211306", 4211306, "Navegantes", "SC"), 
    PALHOCA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.IPM, "4211900", 4211900, "Palhoça", "SC"), 
    ITAJAI(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.PUBLICA, "4208203", 4208203, "Itajaí", "SC"), 
    ARAQUARI(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.IPM20, "4201307", 4201307, "Araquari", "SC"),
    BLUMENAU(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.BLUMENAU, "4202404", 4202404, "Blumenau", "SC"), 
    
    SAO_JOSE(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.IPM20, "4216602", 4216602, "São José", "SC"), 
    SAO_FRANCISCO_DO_SUL(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.IPM20, "4216206", 4216206, "São Francisco do Sul", "SC"), 

 // DF
    BRASILIA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.ISSNETONLINE20, "5300108", 5300108, "Brasília", "DF"), 
    
    // CE
    FORTALEZA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "2304400", 2304400, "Fortaleza", "CE"), 

	// TO
	PALMAS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.WEBISS20, "1721000", 1721000, "Palmas", "TO"), 
    
    // RS
	TRES_DE_MAIO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.ABASE, "4321808", 4321808, "Três de Maio", "RS"),
	LAJEADO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.THEMA, "4311403", 4311403, "Lajeado", "RS"),
	CARAZINHO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.IPM20, "4304705", 4304705, "Carazinho", "RS"),
	BOM_PRINCIPIO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.INFISC, "4302352", 4302352, "Bom Princípio", "RS"), 
	CAXIAS_DO_SUL(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GIF, "4305108", 4305108, "Caxias do Sul", "RS"),
	SAO_MARCOS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.TECNOSISTEMAS, "4319000", 4319000, "São Marcos", "RS"), 

	// AL
	ARAPIRACA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.ABACO, "2700300", 2700300, "Arapiraca", "AL"),

	/**
	 * uf is a plain string with nothing tying it to the IBGE prefix. Here "PA" and the leading 15
	 * of 1505536 agree only because the data was written that way.
	 */
	PARAUAPEBAS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.DESENVOLVE, "1505536", 1505536, "Parauapebas", "PA"), 

	// ES
	VILA_VELHA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SIL20, "3205200", 3205200, "Vila Velha", "ES"), 
    CARIACICA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.SIL20, "3201308", 3201308, "Cariacica", "ES"), 

	// RO
	PORTO_VELHO(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.EL_20, "1100205", 1100205, "Porto Velho", "RO"), 

    // MG
	NOVA_LIMA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GOVBR, "3144805", 3144805, "Nova Lima", "MG"), 
    ESMERALDAS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.FIORILLI, "3124104", 3124104, "Esmeraldas", "MG"), 
    CONTAGEM(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GINFES, "3118601", 3118601, "Contagem", "MG"), 
    UBERABA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.WEBISS, "3170107", 3170107, "Uberaba", "MG"), 
    BELO_HORIZONTE(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GOVBR, "3106200", 3106200, "Belo Horizonte", "MG"),
    PATOS_DE_MINAS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GOVERNA, "3148004", 3148004, "Patos de Minas", "MG"),
	UNAI(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.GOVDIGITAL, "3170404", 3170404, "Unaí", "MG"),
	JUIZ_DE_FORA(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.FINTEL, "3136702", 3136702, "Juiz de Fora", "MG"), 

    // MA
	SAO_LUIS(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.DSF, "2111300", 2111300, "São Luís", "MA"), 
    /**
     * The semicolon closes the constant list. values() returns constants in this declaration
     * order, which is the order every static lookup below scans and the order of
     * getMunicipiosByProvedor's result.
     */
    IMPERATRIZ(ProvedorNFSeEnum.TECNO_SPEED_API, PadraoProvedorNfseEnum.ACTCON, "2105302", 2105302, "Imperatriz", "MA");

	/**
	 * Provider-side code. For Equiplano rows it is a short sequence number; for the others it is
	 * usually the IBGE code as text, with the Cascavel row as an exception.
	 */
	private String codigo;
	/**
	 * Seven-digit IBGE municipality number, the key findMunicipioTecnoSpeed compares with ==. Its
	 * first two digits are the state's IBGE prefix, e.g. 41 for PR and 35 for SP.
	 */
	private int codigoIbge;
	/**
	 * Display name with its accents and capitalization; this is the text findMunicipioEquiplano
	 * searches with contains.
	 */
	private String municipio;
	/**
	 * Two-letter state abbreviation, appended after " - " by getMunicipioAndUf.
	 */
	private String uf;
    /**
     * Assigned only in the constructor and never reassigned in this enum, so each constant keeps
     * the provider and standard it was declared with.
     */
    private ProvedorNFSeEnum provedor;
    private PadraoProvedorNfseEnum padrao;

	/**
	 * Runs once per constant during enum class initialization and stores the six arguments as
	 * given. It checks neither format nor consistency, for example between codigo and codigoIbge,
	 * so each row's data must be right where it is declared.
	 */
	private MunicipiosProvedoresNFSeEnum(ProvedorNFSeEnum provedor, PadraoProvedorNfseEnum padrao, String codigo, int codigoIbge, String municipio, String uf) {
        this.provedor = provedor;
        this.padrao = padrao;
        this.codigo = codigo;
        this.codigoIbge = codigoIbge;
		this.municipio = municipio;
		this.uf = uf;
	}

    /**
     * Returns the routing provider, the field that getConversao, getMunicipiosByProvedor and
     * findMunicipioTecnoSpeed all filter on.
     */
    public ProvedorNFSeEnum getProvedor() {
        return provedor;
    }

    /**
     * Returns the municipal standard. It is independent of getProvedor, as the Pindamonhangaba and
     * Araçatuba rows show.
     */
    public PadraoProvedorNfseEnum getPadrao() {
        return padrao;
    }

    /**
     * Returns the provider code as declared. For Equiplano rows this is the short number, e.g.
     * "136" for TOLEDO, not the IBGE code.
     */
    public String getCodigo(){
        return codigo;
    }

	/**
	 * Returns the int IBGE code, the only key findMunicipioTecnoSpeed accepts.
	 */
	public int getCodigoIbge() {
        return codigoIbge;
	}

	/**
	 * Returns the name exactly as declared, accents included, which is also what the Equiplano
	 * substring search runs against.
	 */
	public String getMunicipio() {
		return municipio;
	}
	
	public String getUf() {
		return uf;
	}
	
	/**
	 * Builds "name - UF", e.g. "Toledo - PR". Both Toledo rows produce that same text, so the
	 * result does not tell which provider a row uses. String.valueOf would turn a null name into
	 * "null", but every constant here passes a non-null name.
	 */
	public String getMunicipioAndUf() {
		return new StringBuilder(String.valueOf(municipio)).append(" - ").append(uf).toString();
	}

	// First entry of the given provider whose name contains the given text
	private static MunicipiosProvedoresNFSeEnum getConversao(String municipio, ProvedorNFSeEnum provedor) {
        // values() returns a fresh copy of the constant array on each call, so every lookup walks
        // all constants in declaration order. The cost grows linearly with the list.
        for (MunicipiosProvedoresNFSeEnum conversao : values()) {
            // The provider is checked first, so rows of other providers are never
            // substring-tested. For "Beltrão" with EQUIPLANO, the match is FRANCISCO_BELTRAO.
            // ENGENHEIRO_BELTRAO also contains that text but is skipped because its provider is
            // TECNO_SPEED_API. Since equals is called on the provedor argument, a null provider
            // would throw NullPointerException, but the only caller passes a constant.
            if (provedor.equals(conversao.getProvedor()) && conversao.getMunicipio().contains(municipio)) {
                return conversao;
            }
        }
        // No match is reported as null, not as an exception, so callers must check the result.
        return null;
	}

    /**
     * Collects every row whose provider equals the argument into a new list created by Guava's
     * Lists.newArrayList, in declaration order. The list is empty when nothing matches, and the
     * caller may change it without affecting the enum. A null argument throws
     * NullPointerException, because provedor.equals is called on it. For ISS_NET the result holds
     * six rows, Jacareí through Sidrolândia.
     */
    public static List<MunicipiosProvedoresNFSeEnum> getMunicipiosByProvedor(ProvedorNFSeEnum provedor) {
        List<MunicipiosProvedoresNFSeEnum> municipios = Lists.newArrayList();
        for (MunicipiosProvedoresNFSeEnum conversao : values()) {
            // Matches on provider only, never on standard. EQUIPLANO therefore yields the 23
            // Equiplano-provider rows and omits TOLEDO_TECNO_SPEED and REALEZA, even though their
            // standard is EQUIPLANO.
            if (provedor.equals(conversao.getProvedor())) {
                municipios.add(conversao);
            }
        }
        return municipios;
    }

    /**
     * Searches names among EQUIPLANO-provider rows only and returns the first row whose name
     * contains the argument, or null. Because the match is a substring test, "Verde" returns
     * OURO_VERDE_DO_OESTE and "Iguaçu" returns QUEDAS_IGUACU, the only Equiplano rows containing
     * those texts.
     */
    public static MunicipiosProvedoresNFSeEnum findMunicipioEquiplano(String nomeMunicipio) {
        // Returning early keeps a null name away from String.contains inside getConversao, where
        // it would throw NullPointerException.
        if (nomeMunicipio == null) {
            return null;
        }

		// Delegates with the provider fixed to EQUIPLANO. A row whose standard is EQUIPLANO but
		// whose provider differs, such as REALEZA, is never returned here.
		return MunicipiosProvedoresNFSeEnum.getConversao(nomeMunicipio, ProvedorNFSeEnum.EQUIPLANO);
	}

	/**
	 * Finds an exact int match on the IBGE code among TECNO_SPEED_API rows only, returning the
	 * first in declaration order or null. 4127700 yields TOLEDO_TECNO_SPEED even though TOLEDO
	 * shares that code. 3524402 (Jacareí) yields null because that row uses ISS_NET. Zero,
	 * negative or unknown numbers simply find nothing.
	 */
	public static MunicipiosProvedoresNFSeEnum findMunicipioTecnoSpeed(int codigoIbge) {
        for (MunicipiosProvedoresNFSeEnum conversao : values()) {
            // The provider test comes first, so a row from another provider is excluded even when
            // its codigoIbge equals the argument. The int comparison with == needs no boxing.
            if (ProvedorNFSeEnum.TECNO_SPEED_API.equals(conversao.getProvedor()) && conversao.getCodigoIbge() == codigoIbge) {
                return conversao;
            }
        }
        // Absence is reported as null, the same convention as getConversao, so callers must handle
        // a municipality that has no TecnoSpeed row.
        return null;
	}
}
