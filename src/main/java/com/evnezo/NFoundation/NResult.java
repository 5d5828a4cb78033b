/*
 * Holds integer result codes shared across the library. OK is 0, every other constant is negative,
 * and every value is distinct, so a switch can list any of them as case labels. Constants are
 * grouped by name prefix into bands, such as generic failures near -1, files near -500, and other
 * families in the thousands. The class declares only static constants. Since these are
 * compile-time constants, Java copies their values into calling classes, so a changed number takes
 * effect there only after those classes are recompiled.
 */
package com.evnezo.NFoundation;

public class NResult {

    /**
     * The only non-negative code, so for everything declared here result == OK and result >= 0
     * give the same answer.
     */
    public static final int OK = 0;
    /**
     * Generic outcomes run from -1 to -11 with no gap.
     */
    public static final int Fail = -1;
    public static final int Timeout = -2;
    public static final int Cancelled = -3;
    public static final int Overflow = -4;
    public static final int InvalidArgs = -5;
    public static final int Incomplete = -6;
    public static final int NotImpl = -7;
    public static final int NoPermission = -8;
    public static final int NotFound = -9;
    public static final int InsufficientData = -10;
    public static final int ImportFailed = -11;
    /**
     * Socket and stream codes start at -100. EOF at -103 sits among the Socket_ names without that
     * prefix, and the band goes on with Buffer_Full at -110, NotReady at -120 and the ZLib pair at
     * -130 and -131.
     */
    public static final int Socket_AddressInUse = -100;
    public static final int Socket_InProgress = -101;
    public static final int Socket_Empty = -102;
    public static final int EOF = -103;
    public static final int Socket_ConnectionRefused = -104;
    public static final int Socket_HostUnreachable = -105;
    public static final int Socket_ConnectionResetByPeer = -106;
    public static final int Socket_HostIsDown = -107;
    public static final int Socket_NotConnected = -108;
    public static final int Socket_BrokenPipe = -109;
    public static final int Buffer_Full = -110;
    public static final int NotReady = -120;
    public static final int ZLibError = -130;
    public static final int ZLibBufError = -131;
    /**
     * File codes take -500 to -509, ten consecutive values.
     */
    public static final int File_IOError = -500;
    public static final int File_AccessDenied = -501;
    public static final int File_Busy = -502;
    public static final int File_Exists = -503;
    public static final int File_ReadOnlyFS = -504;
    public static final int File_InsufficientPermissions = -505;
    public static final int File_NoEntry = -506;
    public static final int File_QuotaExceeded = -507;
    public static final int File_TooBig = -508;
    public static final int File_NoFreeSpace = -509;
    /**
     * HTTP codes fill -600 to -603 and Proxy codes start at -700, so a value from -600 down to
     * -799 belongs to one of these two families.
     */
    public static final int HTTP_Fail = -600;
    public static final int HTTP_ServerError = -601;
    public static final int HTTP_RequestURITooLong = -602;
    public static final int HTTP_BadRequest = -603;
    public static final int Proxy_Error = -700;
    public static final int Proxy_AuthFail = -701;
    /**
     * Framebuffer codes take -1000 to -1003.
     */
    public static final int Framebuffer_UnsupportedColorDepth = -1000;
    public static final int Framebuffer_InvalidMessageFormat = -1001;
    public static final int Framebuffer_DecoderInternalError = -1002;
    public static final int Framebuffer_InvalidUpdatingRegion = -1003;
    /**
     * RDP session codes run from -3000 to -3012 with no gap. RDP_Auth_PasswordMustChange at -3012
     * and MSRDP_PasswordMustChange at -3210 are different numbers, so a test for one does not
     * match the other. The same holds for RDPLicensingFailed at -3011 and MSRDP_LicensingFailed at
     * -3205.
     */
    public static final int RDPNeedReconnect = -3000;
    public static final int RDPInitiatedDisconnect = -3001;
    public static final int RDPInitiatedLogOff = -3002;
    public static final int RDPIdleTimeout = -3003;
    public static final int RDPLogonTimeout = -3004;
    public static final int RDPDisconnectedByOtherConnection = -3005;
    public static final int RDPServerDeniedConnection = -3006;
    public static final int RDPServerInsufficientPrivileges = -3007;
    public static final int RDPServerFreshCredentialsRequired = -3008;
    public static final int RDPInitiatedDisconnectByUser = -3009;
    public static final int RDPLogoffByUser = -3010;
    public static final int RDPLicensingFailed = -3011;
    public static final int RDP_Auth_PasswordMustChange = -3012;
    /**
     * MSRDP codes take -3200 to -3210. With RDPRail at -3100 and -3102 and RDPGateway at -3030 to
     * -3036 declared below, the -3000s split into four sub-bands by prefix.
     */
    public static final int MSRDP_NoComponent = -3200; // component is missing
    public static final int MSRDP_OldComponent = -3201; // obsolete component, should be upgraded
    public static final int MSRDP_NLARequired = -3202;
    public static final int MSRDP_ExtendedError = -3203;
    public static final int MSRDP_FatalError = -3204;
    public static final int MSRDP_LicensingFailed = -3205;
    public static final int MSRDP_AccountDisabled = -3206;
    public static final int MSRDP_AccountLocked = -3207;
    public static final int MSRDP_AccountRestriction = -3208;
    public static final int MSRDP_PasswordExpired = -3209;
    public static final int MSRDP_PasswordMustChange = -3210;
    public static final int RDPRailNotInAllowList = -3100;
    public static final int RDPRailFileNotFound = -3102;
    public static final int RDPGateway_ConnectError = -3030;
    public static final int RDPGateway_AuthenticationFailed = -3031;
    public static final int RDPGateway_RAPAccessDenied = -3032;
    public static final int RDPGateway_NAPAccessDenied = -3033;
    public static final int RDPGateway_RPCError = -3034;
    public static final int RDPGateway_TSConnectFailed = -3035;
    public static final int RDPGateway_TSInternalError = -3036;
    /**
     * SSL codes sit at -12000 to -12004, far from the other families, and are declared out of
     * numeric order between the -3000s and -2000s.
     */
    public static final int SSLFail = -12000;
    public static final int SSLInvalidCertificateChain = -12001;
    public static final int SSLInvalidCommonName = -12002;
    public static final int SSLZeroDepthSelfSigned = -12003;
    public static final int SSLInvalidAltName = -12004;
    /**
     * RFBClient codes form two bands: -2000 to -2070 here, and -1500 to -1504 declared after them.
     * The RFBClient_AuthAMT codes at -2055 to -2057 are different values from
     * AMTAuthAuditLogFailure, AMTAuthClientBusy and AMTAuthUnsupported at -2201 to -2203, so code
     * handling both must list both sets.
     */
    public static final int RFBClient_ProtocolVersionStringInvalid = -2000;
    public static final int RFBClient_ProtocolVersionUnsupported = -2001;
    public static final int RFBClient_ManagementApplicationIsOpen = -2002;
    public static final int RFBClient_ExtendedSecurityError = -2003;
    public static final int RFBClient_OnlyInFullVersion = -2004;
    public static final int RFBClient_ConnectionClosedByRemoteUser = -2006;
    public static final int RFBClient_InvalidServerData = -2007;
    public static final int RFBClient_BadSignature = -2008;
    public static final int RFBClient_NoSupportedConnections = -2009;
    public static final int RFBClient_AuthRequired = -2010;
    public static final int RFBClient_AuthFailed = -2050;
    public static final int RFBClient_AuthTooMany = -2051;
    public static final int RFBClient_AuthWrongAuthType = -2052;
    public static final int RFBClient_AuthAppleAskDenied = -2053;
    public static final int RFBClient_AuthAppleConnectItself = -2054;
    public static final int RFBClient_AuthAMTAuditLogFailure = -2055;
    public static final int RFBClient_AuthAMTClientBusy = -2056;
    public static final int RFBClient_AuthAMTUnsupported = -2057;
    public static final int RFBClient_AuthContinue = -2058;
    public static final int RFBClient_AuthUnsupportedVeNCryptVersion = -2059;
    public static final int RFBClient_AuthUnsupportedVeNCryptAuthScheme = -2060;
    public static final int RFBClient_ReconnectFailed = -2070;

    public static final int RFBClient_AddressResolveError = -1500;
    public static final int RFBClient_ConnectionTimeoutError = -1501;
    public static final int RFBClient_ConnectionError = -1502;
    public static final int RFBClient_ConnectingToItself = -1503;
    public static final int RFBClient_InReconnect = -1504;
    /**
     * SSH codes run from -2105 to -2114, between the RFBClient band ending at -2070 and the
     * AMTAuth band starting at -2200.
     */
    public static final int SSHFail = -2105; 
    public static final int SSHNegotiationFail = -2106;
    public static final int SSHPublicKeyUnverified = -2107;
    public static final int SSHAuthenticationFailed = -2108;
    public static final int SSHPasswordExpired = -2109;
    public static final int SSHUnsupportedAuthScheme = -2110; 
    public static final int SSHFileNotFound = -2111;
    public static final int SSHChannelFail = -2112;
    public static final int SSHChannelRequestDenied = -2113;
    public static final int SSHKEXFail = -2114;
    /**
     * GS codes are declared out of order; by value they fill -10001 to -10014 and -10051 to
     * -10057, so look one up by number rather than by position. GS_NoPermission at -10057 is a
     * different value from NoPermission at -8.
     */
    public static final int GS_NoTunnelsFromServer = -10003;
    public static final int GS_TargetMachineOffline = -10002;
    public static final int GS_WrongMachineUID = -10001;
    public static final int GS_AccessCodeRequired = -10007;
    public static final int GS_WrongLogin = -10006;
    public static final int GS_WrongSession = -10005;
    public static final int GS_WrongRequest = -10004;
    public static final int GS_WrongComputerIDOrAccessCode = -10010;
    public static final int GS_WrongAccessCode = -10008;
    public static final int GS_TooManyConnects = -10011;
    public static final int GS_UpgradeRequired = -10009;    
    public static final int GS_UnhandledRequest = -10013;
    public static final int GS_OneTimeTokenExpired = -10014;
    public static final int GS_AuthFailed = -10012;
    public static final int GS_OlderHyperConnection = -10052;
    public static final int GS_NewerHyperConnection = -10053;
    public static final int GS_ServerError = -10051;
    

    public static final int GS_NoTunnelsCanBeConnected = -10055; 
    public static final int GS_NoInternet = -10054;
    public static final int GS_NoLocationManager = -10056;
    public static final int GS_NoPermission = -10057;    

    /**
     * RXP codes use -10100 to -10108, close to the GS bands but not overlapping them.
     */
    public static final int RXP_RelayStartFail = -10100;
    public static final int RXP_ChannelError = -10101;
    public static final int RXP_AuthRequired = -10102;
    public static final int RXP_UnexpectedMessage = -10103;
    public static final int RXP_BrokenMessage = -10104;
    public static final int RXP_ServerError = -10106;
    public static final int RXP_WrongAuthMethod = -10107;
    public static final int RXP_GracefulClose = -10108;

    /**
     * Lies far below every other constant, the lowest of which is RXA_TaskAlreadyStarted at
     * -15001, so it collides with none of them.
     */
    public static final int UserResultStart = -999999;
    // used as start from user defined result codes

    public static final int DX_DeviceRemoved = -4000;
    /**
     * Together with DX_DeviceRemoved just above, the DX codes take -4000 to -4003.
     */
    public static final int DX_DeviceReset = -4001;
    public static final int DX_DeviceLost = -4002;
    public static final int DX_DeviceOccluded = -4003;

    /**
     * RXA codes are -15000 and -15001, the most negative library codes here apart from
     * UserResultStart.
     */
    public static final int RXA_NoGuiSession = -15000;
    public static final int RXA_TaskAlreadyStarted = -15001;


    public static final int AMTAuthFailed = -2200;
    public static final int AMTAuthAuditLogFailure = -2201;
    public static final int AMTAuthClientBusy = -2202;
    public static final int AMTAuthUnsupported = -2203;


    /**
     * Location codes take -13000 to -13002, between the SSL band at -12000 and the RXA band at
     * -15000.
     */
    public static final int Location_Unknown = -13000;
    public static final int Location_Denied = -13001;
    public static final int Location_NoProvidersInstalled = -13002;



    /**
     * Service codes take -550 to -553, between the File band ending at -509 and the HTTP band
     * starting at -600.
     */
    public static final int Service_Exists = -550;
    public static final int Service_MarkedForDelete = -551;
    public static final int Service_DoesNotExist = -552;
    public static final int Service_AlreadyRunning = -553;

}
