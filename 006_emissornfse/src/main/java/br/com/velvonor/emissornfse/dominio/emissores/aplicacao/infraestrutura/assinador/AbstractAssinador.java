/*
 * Supplies the shared machinery for signing NFS-e request documents with a digital certificate,
 * and leaves the signing of each request type to subclasses. A subclass is expected to call
 * loadCertificates first. It opens either an A3 card certificate from the Windows certificate
 * store or an A1 PKCS#12 file held as bytes, then stores the first private key and a KeyInfo
 * carrying its X.509 certificate in instance fields. signatureFactory yields the
 * enveloped-signature transform list, and these pieces are handed to the subclass's assinarXml.
 * The getters expose the stored key and KeyInfo, which stay null until a load succeeds.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.infraestrutura.assinador;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.ICancelarNfseEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarNfseEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarNfsePorRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarSituacaoLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.RecepcionarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.services.exceptions.AssinaturaXmlEmissorNfseException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.NoCertificateException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.NullPrivateKeyEntryException;
import br.com.velvonor.emissornfse.shared.ICertificadoDigital;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Instances hold signing state, so the key and KeyInfo from the most recent successful
 * loadCertificates call are the ones a later signature uses.
 */
public abstract class AbstractAssinador {

    /**
     * Set by loadCertificates as soon as a key entry is found; null before the first load.
     */
    private PrivateKey privateKey;
    /**
     * Built at the end of loadCertificates from the same entry as privateKey, so after a
     * successful load both refer to one certificate.
     */
    private KeyInfo keyInfo;
    private static Logger log = Logger.getLogger(AbstractAssinador.class);

    /**
     * Métodos de assinatura que devem ser implementados por classes concretas
     */
    public abstract RecepcionarLoteRpsEnvio assinarEnviNFSe(RecepcionarLoteRpsEnvio enviNfse,
                                                            ICertificadoDigital certificadoDigital, String cnpj) throws AssinaturaXmlEmissorNfseException,
            NullPrivateKeyEntryException, CertificadoInvalidoException,
            NoCertificateException;

    /**
     * T is inferred from the caller's target type and is not checked here; each subclass decides
     * what it actually returns.
     */
    public abstract <T> T assinarConsultaSituacaoLoteRps(IConsultarSituacaoLoteRpsEnvio consultarSituacaoLoteRpsEnvio,
                                                         ICertificadoDigital certificadoDigital, String cnpj) throws IOException,
            AssinaturaXmlEmissorNfseException, NoCertificateException,
            CertificadoInvalidoException, NullPrivateKeyEntryException;

    public abstract <T> T assinarConsultaLoteRps(IConsultarLoteRpsEnvio consultarLoteRpsEnvio, ICertificadoDigital certificadoDigital,
                                                 String cnpj) throws IOException, AssinaturaXmlEmissorNfseException,
            CertificadoInvalidoException, NoCertificateException,
            NullPrivateKeyEntryException;

    public abstract <T> T assinarCancelamentoNfse(ICancelarNfseEnvio cancelarNfseEnvio, ICertificadoDigital certificadoDigital,
                                                  String cnpj) throws IOException, AssinaturaXmlEmissorNfseException,
            CertificadoInvalidoException, NoCertificateException,
            NullPrivateKeyEntryException;

    public abstract <T> T assinarConsultaNfseRps(IConsultarNfsePorRpsEnvio consultarNfsePorRps,
                                                 ICertificadoDigital certificadoDigital, String cnpj) throws IOException,
            AssinaturaXmlEmissorNfseException, CertificadoInvalidoException,
            NoCertificateException, NullPrivateKeyEntryException;

    public abstract <T> T assinarConsultaNfse(IConsultarNfseEnvio consultarNfse, ICertificadoDigital certificadoDigital,
                                              String cnpj) throws IOException, AssinaturaXmlEmissorNfseException,
            CertificadoInvalidoException, NoCertificateException,
            NullPrivateKeyEntryException;

    /**
     * Método que encapsula a assinatura de alto nivel
     */
    protected abstract void assinarXml(XMLSignatureFactory signatureFactory,
                                       List<Transform> transform, PrivateKey privateKey2, KeyInfo keyInfo, Document doc, byte[] xml,
                                       Object infDpsId, String tagAssinatura) throws IOException,
            AssinaturaXmlEmissorNfseException;

    /**
     * Carregar o certificado digital: A1 ou A3
     */
    protected void loadCertificates(ICertificadoDigital certificadoDigital, String senha,
                                    XMLSignatureFactory signatureFactory) throws KeyStoreException,
            NoSuchAlgorithmException, CertificateException,
            CertificadoInvalidoException, IOException,
            UnrecoverableEntryException, NullPrivateKeyEntryException,
            NoCertificateException {
        // Both branches either leave ks loaded or throw, so the alias scan below always works on a
        // loaded store.
        KeyStore ks = null;
        try {
            if (certificadoDigital.isCertificadoCartao()) {// Certificado A3
                ks = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
                // Windows-MY reads the current user's certificate store through the SunMSCAPI
                // provider, which takes no input stream or password, hence the two nulls; if the
                // provider is absent, the NoSuchProviderException is handled at the end of the
                // method.
                ks.load(null, null);
            } else {// Certificado A1
                // A1 certificates arrive as raw PKCS#12 bytes; null bytes mean nothing was stored,
                // which is reported as NoCertificateException rather than as a load failure.
                if (certificadoDigital.getBytes() != null) {
                    try {
                        ks = KeyStore.getInstance("PKCS12");
                        // KeyStore.load raises IOException for a wrong password or unreadable
                        // PKCS#12 data, and both cases are reported to the caller as
                        // CertificadoInvalidoException.
                        ks.load(new ByteArrayInputStream(certificadoDigital.getBytes()), senha.toCharArray());
                    } catch (IOException e) {
                        log.error("Falha ao carregar o KeyStore");
                        throw new CertificadoInvalidoException();
                    }
                } else {
                    throw new NoCertificateException("Não há certificado digital no banco de dados "
                            + "para a Empresa logada\n"
                            + "Remova o certificado e insira novamente!");
                }

            }
            KeyStore.PrivateKeyEntry pkEntry = null;

            // Takes the first alias that holds a key, in whatever order the store enumerates them;
            // certificate-only aliases are skipped, and a store with several keys signs with the
            // first key found.
            Enumeration<String> aliasesEnum = ks.aliases();
            while (aliasesEnum.hasMoreElements()) {
                String alias = aliasesEnum.nextElement();
                if (ks.isKeyEntry(alias)) {
                    // The same password that opened the store is used to unlock the entry.
                    pkEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(alias,
                            new KeyStore.PasswordProtection(senha.toCharArray()));
                    privateKey = pkEntry.getPrivateKey();
                    break;
                }
            }

            // pkEntry stays null when the loop found no key alias, including when the store is
            // empty, so this check stops signing without a key.
            if (pkEntry == null) {
                log.error("PrivateKeyEntry está nula! Verifique o certificado!");
                throw new NullPrivateKeyEntryException("PrivateKeyEntry está nula! Verifique o certificado!");
            }

            // getCertificate returns the end-entity certificate of the entry's chain, and only
            // that certificate goes into KeyInfo below, not any intermediates.
            X509Certificate cert = (X509Certificate) pkEntry.getCertificate();
            log.info("SubjectDN: " + cert.getSubjectDN().toString());

            KeyInfoFactory keyInfoFactory = signatureFactory.getKeyInfoFactory();
            List<X509Certificate> x509Content = new ArrayList<X509Certificate>();
            x509Content.add(cert);
            X509Data xd = keyInfoFactory.newX509Data(x509Content);
            // The KeyInfo holds one X509Data with one certificate, so the signature a subclass
            // builds carries the signer's certificate for the receiver to verify.
            keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(xd));
        } catch (NoSuchProviderException e) {
            // A missing SunMSCAPI provider is logged and passed on to the caller.
            log.error("Falha ao carregar o KeyStore (A3): " + e.getMessage(), e);
            // Rewrapping the error as KeyStoreException keeps the declared throws list unchanged
            // and keeps the provider error as the cause.
            throw new KeyStoreException("Falha ao carregar o KeyStore (A3)", e);
        }
    }

    /**
     * Método de assinatura, onde ocorre a criação do ArrayList de Transform
     */
    protected ArrayList<Transform> signatureFactory(XMLSignatureFactory signatureFactory)
            throws AssinaturaXmlEmissorNfseException {

        // Builds the transform list needed by a Reference whose Signature element sits inside the
        // document it signs.
        try {
            ArrayList<Transform> transformList = new ArrayList<Transform>();
            // The enveloped-signature transform takes no parameters, so a null spec is accepted;
            // the typed variable selects the newTransform overload that takes a
            // TransformParameterSpec rather than the one taking an XMLStructure, which a bare null
            // literal would leave ambiguous.
            TransformParameterSpec tps = null;
            Transform envelopedTransform = signatureFactory
                    .newTransform(
                            "http://www.w3.org/2000/09/xmldsig#enveloped-signature",
                            tps);
            // The list has exactly one element; the enveloped transform removes the Signature
            // element from the digest input, so the signature does not cover itself.
            transformList.add(envelopedTransform);
            return transformList;
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            log.error("Ocorreu um erro ao construir a assinatura do XML", e);
            // Both algorithm exceptions become AssinaturaXmlEmissorNfseException, so callers
            // handle a single signing error type.
            throw new AssinaturaXmlEmissorNfseException(e);
        }
    }

    /**
     * Returns null until loadCertificates has found a key entry.
     */
    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    /**
     * Returns null until loadCertificates completes; it matches getPrivateKey only after a
     * successful load.
     */
    public KeyInfo getKeyInfo() {
        return keyInfo;
    }

}
