/*
 * Resolves file handles under the "conf" folder of the install directory named by a system
 * property, and builds product, customer and prepack information. The container runs start once
 * after injection; start fixes confFolderLocation and passes it to the settings service to load,
 * so the getFile methods depend on start having run. Product info is read from product.properties
 * in the install directory and checked against the license expiry. Customer and prepack info come
 * from settings, and the prepack version is taken from the last lines of two version files. The
 * remaining settings methods only delegate to the settings service.
 */
package com.sysavio.neptune.configuration.ejb;

import com.sysavio.neptune.configuration.entity.CustomerProductInfo;
import com.sysavio.neptune.configuration.entity.ICustomerProductInfo;
import com.sysavio.neptune.configuration.entity.IPrepackInfo;
import com.sysavio.neptune.configuration.entity.PrepackInfo;
import com.sysavio.neptune.configuration.entity.ProductInfo;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.configuration.service.IConfigurationServiceRemote;
import com.sysavio.neptune.configuration.service.ILifecycleConfigurationService;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.util.EnvironmentUtil;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.neptune.util.PropertyFileReader;
import com.sysavio.neptune.validation.SettingValidationException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.annotation.PostConstruct;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This class is responsible for providing the location/resolution of the {@link File} handles for services.<br/>
 * The location it resolves the files to depends on the install directory system property.
 */

@Singleton(name = "Neptune:service=com.sysavio.neptune.configuration.service.IConfigurationService")
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@Remote(IConfigurationServiceRemote.class)
@Local(IConfigurationService.class)
@Startup
public class ConfigurationService implements ILifecycleConfigurationService, IConfigurationService, IConfigurationServiceRemote {

	/**
	 * Absolute path of the conf folder, set only in start. It stays null before start, and a null
	 * parent makes File resolve the child name on its own.
	 */
	private String confFolderLocation;
	public static final String INSTALL_FOLDER_PROPERTY = "com.sysavio.cms.product.dir";
	private static final String CONFIG_FOLDER_RELATIVE_PATH = "conf";
	public static final String PRODUCT_FILE = "product.properties";

	private static final Logger logger = Logger.getLogger(ConfigurationService.class);
	
	private static final String PREPACK_PATCHVERSION_FILE = "/conf/prepack/patchVersion.dat";
	private static final String PREPACK_PREPACKVERSION_FILE = "/conf/prepack/prepackVersion.dat";

	@EJB
	private ILicenseManager licenseManager;

	@EJB
	private ISettingsService settingsService;

	@Override
	@PostConstruct
	public void start() throws Exception {
		// If the property is unset, getProperty returns null and the folder becomes "conf"
		// relative to the process working directory.
		File configFolder = new File(System.getProperty(INSTALL_FOLDER_PROPERTY), CONFIG_FOLDER_RELATIVE_PATH);
		confFolderLocation = configFolder.getAbsolutePath();
		logger.debug("confFolderLocation=" + confFolderLocation);
		// Runs after confFolderLocation is assigned, because the settings service is loaded from
		// that same path.
		settingsService.loadSettings(confFolderLocation);
	}

	/**
	 * A null or empty folder places the file directly in conf. For example, ("db", "x.xml") gives
	 * <install>/conf/db/x.xml, and (null, "x.xml") gives <install>/conf/x.xml.
	 */
	@Override
	public File getFile(String relativeFolderPath, String filename) {
		if (relativeFolderPath != null && !relativeFolderPath.equals("")) {
			File folderLocation = new File(this.confFolderLocation, relativeFolderPath);
			logger.debug("final folderLocation=" + folderLocation.getAbsolutePath());
			return new File(folderLocation, filename);
		} else {
			return new File(this.confFolderLocation, filename);
		}
	}

	/**
	 * Reads the property on every call rather than caching it, so it can differ from the folder
	 * that start fixed.
	 */
	public String getInstallDirectory() {
		return System.getProperty(INSTALL_FOLDER_PROPERTY);
	}

	/**
	 * The relative path may include subfolders, such as "prepack/a.dat", and is resolved against
	 * the conf folder set in start.
	 */
	public File getFile(String relativeFilePath) {
		return new File(this.confFolderLocation, relativeFilePath);
	}

	/**
	 * The file is re-read on each call. When it is missing, the license counts as valid and the
	 * title and version are empty strings. Both branches set the display pattern and log the
	 * version.
	 */
	@Override
	public ProductInfo getProductInfo() {
		File productFile = new File(getInstallDirectory(), PRODUCT_FILE);
		ProductInfo productInfo;
		if (productFile.exists()) {
			Map<String, String> properties = PropertyFileReader.readProperties(productFile);
			productInfo = new ProductInfo(properties);
			productInfo.setLicenseValid(validateLicense());
		} else {
			logger.warn("[Configuration Error] product.properties file is not present in " + productFile.getParent());
			productInfo = new ProductInfo();
			productInfo.setLicenseValid(true);
		}
		productInfo.setServerTimeDisplayPattern(GlobalDateFormatUtil.getDateTimeFormat());
		logSoftwareInfo(productInfo);
		return productInfo;
	}

	/**
	 * A license is valid when expirationDate is empty, absent, or a date after now. Any exception,
	 * including a parse failure on a value like "01/02/2020", makes it invalid. "2020-01-01"
	 * parses to local midnight at the start of that day, so the license is already invalid during
	 * the expiry day itself.
	 */
	private boolean validateLicense() {
		boolean licenseValid = true;

		try {
			String expirationDateStr = licenseManager.getProperty("expirationDate");

			if (StringUtils.isNotEmpty(expirationDateStr)) {
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date licenseExpirationDate = dateFormat.parse(licenseManager.getProperty("expirationDate"));
				licenseValid = licenseExpirationDate.after(new Date());
			}
		} catch (Exception e) {
			logger.error("Invalid license", e);
			licenseValid = false;
		}

		return licenseValid;
	}

	/**
	 * The title cannot be null here, because both ProductInfo constructors default it to an empty
	 * string.
	 */
	private void logSoftwareInfo(ProductInfo productInfo) {
		// product version
		logger.info("[software version] " + removeHTMLTags(productInfo.getProductTitle()) + " " + productInfo.getProductVersion());
	}

	// remove "<br>" "<b>" "</b>" HTML tags
	private String removeHTMLTags(String str) {
		// The reluctant ".*?" ends each match at the first ">", so "A<br><b>B</b>" becomes "AB"
		// instead of one match swallowing the text between tags.
		return str.replaceAll("\\<.*?>", "");
	}

	public Map<String, String> getProperties(String settingsPath) {
		return settingsService.getProperties(settingsPath);
	}

	/*
	 * ####################################################################################################### SETTINGS SERVICE DELEGATE
	 * #######################################################################################################
	 */
	public void saveSettings(String groupPath, Map<String, String> values) throws SettingValidationException {
		settingsService.saveSettings(groupPath, values);
	}

	public String getAllSettingDefinitionsAsJSON() {
		return settingsService.getAllSettingDefinitionsAsJSON();
	}

	public String getPropertiesAsJSON(String settingsPath) {
		return settingsService.getPropertiesAsJSON(settingsPath);
	}

	public void importAllSettings(Map<String, Map<String, String>> settings, boolean ignoreValidation) throws SettingValidationException {
		settingsService.importAllSettings(settings, ignoreValidation);
	}

	public void saveSettings(String groupPath, Map<String, String> values, boolean ignoreValidation) throws SettingValidationException {
		settingsService.saveSettings(groupPath, values, ignoreValidation);
	}

	public void saveSingleSetting(String groupPath, String setting, String value) throws SettingValidationException {
		settingsService.saveSingleSetting(groupPath, setting, value);
	}

	/**
	 * Values from settings are used only when both the name and the version are present. Otherwise
	 * both getters return empty strings.
	 */
	public ICustomerProductInfo getCustomerProductInfo() {
		CustomerProductInfo customerProductInfo;
		Map<String, String> environmentSetting = settingsService.getProperties(EnvironmentUtil.getEnvironmentNameSettingPath());
		if (environmentSetting != null && environmentSetting.get("customerSolutionName") != null && environmentSetting.get("customerSolutionVersion") != null) {
			customerProductInfo = new CustomerProductInfo(environmentSetting);
		} else {
			customerProductInfo = new CustomerProductInfo();
		}
		return customerProductInfo;
	}

	/**
	 * A missing name setting becomes "". If reading a version file throws, the result falls back
	 * to empty strings for both name and version, so the name read from settings is dropped.
	 */
	public IPrepackInfo getPrepackInfo() {

		PrepackInfo prepackInfo = null;
		Map<String, String> properties = new HashMap<String, String>();
		Map<String, String> environmentSetting = settingsService.getProperties(EnvironmentUtil.getPrepackSettingPath());
		if (environmentSetting != null && environmentSetting.get("prepackSolutionName") != null) {
			properties.put("prepackSolutionName", environmentSetting.get("prepackSolutionName"));
		} else {
			properties.put("prepackSolutionName", "");
		}

		try {
			// An IOException can come from a version file that exists but cannot be opened.
			properties.put("prepackSolutionVersion", getPrepackVersion());
			prepackInfo = new PrepackInfo(properties);
		} catch (IOException e) {
			logger.error("Load patchVersion or prepackVersion Error, error message:" + e.getMessage());
			prepackInfo = new PrepackInfo();
		}

		return prepackInfo;
	}


	/**
	 * Returns the last line of the file, or "" when the file is absent or has no lines. The child
	 * path's leading slash is still joined under the install directory.
	 */
	private String getLatestVersionFromFile(String filePath) throws IOException {
		String latestVersion = "";
		File versionFile = new File(getInstallDirectory(), filePath);

		if (versionFile.exists()) {
			Scanner sc = new Scanner(new FileReader(versionFile));

			//Get last line
			String line;
			// Every line is read, but a line is kept only when no line follows it. For the lines
			// "1.0" and "1.1", the result is "1.1".
			while (sc.hasNextLine() && (line = sc.nextLine()) != null) {
				if (!sc.hasNextLine())
					latestVersion = line;
			}
			sc.close();
		} else {
			logger.warn("[Configuration Warn] " + filePath + " file is not exist in " + versionFile.getParent());
		}

		return latestVersion;
	}

	/**
	 * Returns whichever version is larger. If only one is non-empty it returns that one, and if
	 * both are empty it returns "".
	 */
	private String getPrepackVersion() throws IOException {
		String biggestVersion = "";
		String patchVersion = getLatestVersionFromFile(PREPACK_PATCHVERSION_FILE);
		String prepackVersion = getLatestVersionFromFile(PREPACK_PREPACKVERSION_FILE);

		if ("".equals(patchVersion) && !"".equals(prepackVersion)) { //Only prepackVersion
			biggestVersion = prepackVersion;
		} else if (!"".equals(patchVersion) && "".equals(prepackVersion)) { //Only patchVersion
			biggestVersion = patchVersion;
		} else if (!"".equals(patchVersion) && !"".equals(prepackVersion)) { //patchVersion and prepackVersion
			String[] patchVersionArray = patchVersion.split("\\.");
			String[] prepackVersionArray = prepackVersion.split("\\.");
			int minLength = Math.min(patchVersionArray.length, prepackVersionArray.length);

			// compare segment by segment: a longer segment is bigger, otherwise lexical order decides
			int diff = 0;
			// The loop body is empty; both conditions assign diff and stop at the first segment
			// that differs. Segment length is compared before lexical order, so "1.10" beats "1.9"
			// because "10" is longer than "9". If every shared segment matches, diff ends as 0.
			for (int idx = 0; idx < minLength && (diff = patchVersionArray[idx].length() - prepackVersionArray[idx].length()) == 0
					&& (diff = patchVersionArray[idx].compareTo(prepackVersionArray[idx])) == 0; idx++) ;

			// When all shared segments match, the version with more segments wins. For example,
			// "2.3.1" beats "2.3".
			diff = (diff != 0) ? diff : patchVersionArray.length - prepackVersionArray.length;

			// On an exact tie, the patch version is returned.
			if (diff >= 0) { //patchVersion is not smaller than prepackVersion
				biggestVersion = patchVersion;
			} else {
				biggestVersion = prepackVersion;
			}
		}

		return biggestVersion;
	}
}
